/*
 * Contract for the friends screen: the presenter drives loader, empty-state and list visibility
 * through it, and adapter rows call back into it to accept, refuse or open a friend's card.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.presentation.model.UserModel

interface FriendsView {

    fun setVisibilityLoader(isVisible: Boolean)
    fun addFriendsList(friends: List<Any>)
    fun setVisibiityNoData(isVisible: Boolean)
    fun setVisibilityRecycler(isVisible: Boolean)
    fun acceptFriend(idInvitation: Int?)
    fun refuseFriend(idInvitation: Int?)
    fun openFriendsCard(user: UserModel)
    fun removeFriendFromList(idInvitation: Int)
    fun setNotifVisibility(isVisible: Boolean, message: String)
}
