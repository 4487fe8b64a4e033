/*
 * Reads a user's name, email, last and first names, birthday and picture from JSON. Each field
 * uses optString, so absent keys do not throw.
 */
package garrerix.oenoneo.myoneo.presentation.model.message

import org.json.JSONObject

class MessageUserModel(jsonObject : JSONObject) {

    val name: String = jsonObject.optString("name")
    val email: String = jsonObject.optString("email")
    val lastName: String = jsonObject.optString("last_name")
    val firstName: String = jsonObject.optString("first_name")
    val birthday: String? = jsonObject.optString("birthday")
    val picture: String = jsonObject.optString("picture")


}
