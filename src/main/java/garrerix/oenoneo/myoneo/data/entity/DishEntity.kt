/*
 * Gson model for one dish, as found in the list under a wine's drink_with key.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class DishEntity {
    @SerializedName("id")
    var id : Int = 0
        private set
    @SerializedName("name")
    val name : String = ""

}
