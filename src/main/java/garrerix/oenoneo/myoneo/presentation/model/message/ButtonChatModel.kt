/*
 * Builds a chat button from a JSON object using org.json optional getters, so missing keys give
 * defaults instead of throwing.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

import org.json.JSONObject

data class ButtonChatModel(private val jsonObject: JSONObject){
    var label: String = jsonObject.optString("label")
    var id: Int = jsonObject.optInt("id")
    val type: Int = jsonObject.optInt("type")
    val step: String = jsonObject.optString("step")
    val callback: String = jsonObject.optString("callback")
    var param: String = jsonObject.optString("param")

    var bgColor: String = jsonObject.optString("bg_color")
    var textColor: String = jsonObject.optString("text_color")
    var startType: String = jsonObject.optString("start_type")

    /**
     * Not read from JSON, so every button starts active.
     */
    var isActive: Boolean = true

    /**
     * Builds a button without JSON. Type, step and callback keep their defaults, while label,
     * param and both colours are set here.
     */
    constructor(label: String, param: String) : this(JSONObject()){
        this.label = label
        this.param = param
        this.bgColor = "#FFFFFF"
        this.textColor = "#7D163A"
    }
}
