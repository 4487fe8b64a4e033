/*
 * Contract the friend-search fragment implements for its presenter; it declares no methods.
 */
package garrerix.oenoneo.myoneo.presentation.features.searchFriend

interface SearchFriendView {

}
