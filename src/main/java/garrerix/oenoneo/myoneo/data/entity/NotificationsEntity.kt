/*
 * Two flags read from a notifications reply; each stays false when its key is missing.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class NotificationsEntity {

    @SerializedName("friend_invitations")
    var hasFriendNotif: Boolean = false
        private set

    @SerializedName("wine_sharings")
    var hasWineNotif: Boolean = false
        private set

}
