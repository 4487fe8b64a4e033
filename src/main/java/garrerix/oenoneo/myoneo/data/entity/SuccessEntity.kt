/*
 * Success reply with code, message and key, the same keys ErrorEntity reads.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class SuccessEntity {
    @SerializedName("code")
    var code: Int = 0
        private set
    @SerializedName("message")
    val message: String = ""
    @SerializedName("key")
    val key: String = ""
}
