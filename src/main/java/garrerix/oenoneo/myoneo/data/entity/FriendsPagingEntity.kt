/*
 * One page of users from a paged response, with has_more telling whether a further page follows.
 */
package garrerix.oenoneo.myoneo.data.entity

import com.google.gson.annotations.SerializedName

class FriendsPagingEntity {

    @SerializedName("has_more")
    var hasMore: Boolean = false
        private set
    /**
     * Stays null when the users key is absent, unlike the empty default in WinePagingEntity.
     */
    @SerializedName("users")
    var users: ArrayList<UserEntity>? = null
        private set
}
