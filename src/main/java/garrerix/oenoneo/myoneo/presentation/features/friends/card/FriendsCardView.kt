/*
 * Callbacks that FriendsCardPresenter uses to fill the friend card, show the loader and navigate
 * away; FriendsCardActivity implements them.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.card

interface FriendsCardView {

    fun setPicture(picture: String)

    fun setRank(rank: String)

    fun setMarkTasted(markTasted: String)

    fun setProfiles(urlCharts: List<String>)

    fun initToolbar()

    fun setTitleActivity(str: String)

    fun hideProfile()

    fun setFriendsSince(textFriendSince: String)

    fun setVisibilityLoader(isVisible: Boolean)

    fun back()

    fun goToActivityListWishes(id: Int)

    fun goToActivityTasting(id: Int)

}
