/*
 * Four integer taste scores nested under a wine's wine_profile key. Each is read-only outside Gson
 * and defaults to zero.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class WineProfileEntity {

    @SerializedName("evolution")
    var evolution: Int = 0
        private set

    @SerializedName("liveliness")
    var liveliness: Int = 0
        private set
    @SerializedName("strength")
    var strength: Int = 0
        private set
    @SerializedName("tannin")
    var tannin: Int = 0
        private set
}
