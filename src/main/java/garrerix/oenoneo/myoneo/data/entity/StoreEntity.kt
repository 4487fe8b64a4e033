/*
 * One store offer for a wine, parsed by Gson from the stores list of WineEntity. Unlike most
 * entities here, every property has a public setter, so any holder of the object can change it.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class StoreEntity {
    @SerializedName("id")
    var id : Int = 0
    @SerializedName("type")
    var type : String = ""

    @SerializedName("logo_url")
    var logoUrl : String = ""

    @SerializedName("title")
    var title : String = ""

    @SerializedName("name")
    var name : String = ""

    @SerializedName("price")
    var price : String = ""

    /**
     * This is the only nullable string here, so a JSON null leaves it null.
     */
    @SerializedName("url")
    var url : String? = ""

    @SerializedName("sub_title")
    var subTitle : String = ""

}
