/*
 * Callbacks the search presenter and row adapter call on the user search screen: visibility
 * toggles, list replace or append, and the row actions.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import garrerix.oenoneo.myoneo.presentation.model.UserModel

/**
 * The user search screen as FriendsSearchPresenter and FriendsSearchRecyclerAdapter drive it.
 */
interface FriendsSerchView {
    fun setVisibilityLoader(isVisible: Boolean)
    fun setVisibilityLayoutNoItem(isVisible: Boolean)
    fun setVisibilityLayoutNoResult(isVisible: Boolean)
    fun setVisibilityRecycler(isVisible: Boolean)
    fun addDataToLayout(listUser: List<UserModel>)
    fun setDataToLayout(listUser: List<UserModel>)
    fun openDetailView(user: UserModel)
    /**
     * The adapter's add button always passes true.
     */
    fun clickFriendButton(userId: Int, sendRequest: Boolean)
    /**
     * The accept button passes the invitation id, the user id and the row's adapter position.
     */
    fun clickAccepteButton(invitationId: Int, userId: Int, adapterPosition: Int)
    fun clickRefuseButton(invitationId: Int)
    fun okAccepte()
    fun updateUser(userModel: UserModel, adapterPosition: Int)
}
