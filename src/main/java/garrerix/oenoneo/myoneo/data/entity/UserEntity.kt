/*
 * User record nested in FriendsPagingEntity pages and holding identity, ranking and token fields.
 * All properties are public vars, so callers can change them after parsing. Any key a reply omits
 * keeps its initial value: zero, an empty string, null or an empty profiles list.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class UserEntity {

    @SerializedName("id")
    var id: Int = 0
    @SerializedName("invitation_id")
    var invitationId: Int? = null
    @SerializedName("points")
    var points: Int = 0
    @SerializedName("rank")
    var rank: Int = 0
    @SerializedName("status")
    var status: Int? = null
    @SerializedName("tasted_wines_number")
    var tastedWineNumer: Int = 0
    @SerializedName("login")
    var login: String = ""
    @SerializedName("first_name")
    var firstName: String = ""
    @SerializedName("last_name")
    var lastname: String = ""
    @SerializedName("username")
    var username: String = ""
    @SerializedName("picture")
    var picture: String = ""
    @SerializedName("birthday")
    var birthday: String? = ""
    @SerializedName("token")
    var token: String = ""

    /**
     * An empty list when profiles is absent, so it can be iterated without a null check.
     */
    @SerializedName("profiles")
    var profiles: List<ProfileUserEntity> = emptyList()

    @SerializedName("type")
    var type: String = ""

    @SerializedName("friends_since")
    var friendSince: String = ""
}
