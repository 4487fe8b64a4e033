/*
 * Presenter for friend search that only keeps the view it was given at construction.
 */
package garrerix.oenoneo.myoneo.presentation.features.searchFriend

class SearchFriendPresenter(val view: SearchFriendView)
