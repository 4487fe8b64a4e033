/*
 * Holds an error reply's code, message and key as parsed by Gson; SuccessEntity reads the same
 * three keys.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class ErrorEntity {
    @SerializedName("code")
    var code: Int = 0
        private set
    @SerializedName("message")
    val message: String = ""
    @SerializedName("key")
    val key: String = ""
}
