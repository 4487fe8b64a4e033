/*
 * Callbacks through which the presenter and adapter drive the screen's loader, list, empty state,
 * share button and confirmation.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.selected

import garrerix.oenoneo.myoneo.presentation.model.UserModel

interface SelectFriendsView {

    fun setLoaderVisibility(isVisible: Boolean)
    fun setDataList(friends: List<UserModel>)
    fun finishShare()
    fun activateButton(activateButton: Boolean)
    fun setVisibilityNoFriends(isVisible: Boolean)
}
