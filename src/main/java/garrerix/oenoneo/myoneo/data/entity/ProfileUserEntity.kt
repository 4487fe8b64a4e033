/*
 * Four integer scores plus a chart link for one entry of UserEntity.profiles. The score keys match
 * WineProfileEntity's, and Kotlin callers can only read the scores because their setters are
 * private.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class ProfileUserEntity {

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
    @SerializedName("chart_url")
    val chartUrl: String = ""
}
