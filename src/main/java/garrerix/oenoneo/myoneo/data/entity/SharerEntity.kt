/*
 * The user nested under a wine's sharer key; both strings are nullable and start out empty.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class SharerEntity {
    @SerializedName("id")
    var id: Int = 0
        private set

    @SerializedName("username")
    val username: String? = ""
    @SerializedName("picture")
    val picture: String? = ""
}
