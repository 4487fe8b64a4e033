/*
 * Gson model for one feeling; WineEntity keeps lists of these under its feelings and my_feelings
 * keys. The two integer properties can be set only by Gson, not by Kotlin callers.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class FeelingEntity {

    @SerializedName("id")
    var id: Int = 0
        private set
    @SerializedName("count")
    var nb: Int = 0
        private set
    @SerializedName("picture_url")
    val image: String = ""
    @SerializedName("alternate_picture_url")
    val alternareImage: String = ""
    @SerializedName("name")
    val name: String = ""
}
