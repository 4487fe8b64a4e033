/*
 * Drives the friend-search screen by paging FriendsRepository search results into the view and
 * sending friend-request actions. searchUser reads and advances the paging state (page, hasMore
 * and the pending search's Disposable), and newSearch resets it, so call newSearch before the
 * first searchUser of a new term. Request buttons and invitation answers log stats events and call
 * the repository. Only an accepted invitation feeds back into the view, by reloading that user's
 * row.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import garrerix.oenoneo.myoneo.data.repository.FriendsRepository
import garrerix.oenoneo.myoneo.presentation.model.FriendsPagingModel
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import com.milerix.manager.stats.APStatsManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class FriendsSearchPresenter(val view: FriendsSerchView, val repository: FriendsRepository) {

    /**
     * Next page to ask for. Page 1 replaces the list, and any later page is appended.
     */
    private var page = 1
    /**
     * Copied from the last page received. Once false, searchUser does nothing until newSearch sets
     * it back to true.
     */
    private var hasMore = true
    /**
     * Kept from onSubscribe so newSearch can dispose of a search still in flight.
     */
    private var searchDisposable: Disposable? = null
    fun searchUser(term: String) {
        if (hasMore){
            repository.searchFriends(term, page).subscribe(object: Observer<FriendsPagingModel>{
                override fun onComplete() {
                    view.setVisibilityLoader(false)
                }

                // The loader turns on at subscription and off on completion or error.
                override fun onSubscribe(d: Disposable) {
                    searchDisposable = d
                    view.setVisibilityLoader(true)
                }

                override fun onNext(t: FriendsPagingModel) {
                    hasMore = t.hasMore

                    // Example: a first page with no friends shows the no-result layout and hides
                    // the list, while a third page with no friends appends nothing.
                    if (page==1){
                        if (t.friends.size>0){
                            view.setVisibilityLayoutNoResult(false)
                            view.setVisibilityLayoutNoItem(false)
                            view.setVisibilityRecycler (true)
                            view.setDataToLayout(t.friends)
                        }else{
                            view.setVisibilityLayoutNoResult(true)
                            view.setVisibilityRecycler (false)
                            view.setVisibilityLayoutNoItem(false)
                        }
                    }else{
                        view.addDataToLayout(t.friends)
                    }
                    // Advances even for an empty page, so after page 1 arrives the next call asks
                    // for page 2.
                    page ++
                }

                // page is left as it is, so the next searchUser asks again for the page that
                // failed.
                override fun onError(e: Throwable) {
                    view.setVisibilityLoader(false)
                }

            })
        }
    }

    /**
     * Shows the no-result layout without touching page or hasMore.
     */
    fun noResult() {
        view.setVisibilityLayoutNoResult(true)
        view.setVisibilityRecycler (false)

    }

    /**
     * Resets to page 1 so the next searchUser replaces the list instead of appending to it. A page
     * of the previous query still pending is dropped, so its reply does not land as page 1.
     */
    fun newSearch(setVisibilityView: Boolean) {
        searchDisposable?.dispose()

        // With true, the screen returns to its no-item state with the list hidden. With false,
        // only paging is reset.
        if (setVisibilityView){
            view.setVisibilityLayoutNoItem(true)
            view.setVisibilityRecycler(false)
        }
        page = 1
        hasMore = true
    }

    /**
     * The stats event is logged only when sending, not when deleting. A failed call is ignored, as
     * the answer is.
     */
    fun onButtonRequestClicked(userId: Int, sendRequest: Boolean) {
        if (sendRequest) {
            APStatsManager.registerEventInMileRix("event_friends_add")
            repository.sendRequestFriend(userId)
                    .subscribe(SendRequestConsumer, Consumer { })
        } else {
            repository.deleteFriend(userId)
                    .subscribe(DeleteFriendConsumer, Consumer { })
        }
    }


    fun accepteRequest(hasAccept: Boolean, idInvitation: Int, idUser: Int, adapterPosition: Int) {

        if (hasAccept){
            APStatsManager.registerEventInMileRix("event_friends_confirm")
            repository.acceptRequest(idInvitation).subscribe(object: Observer<Boolean>{
                override fun onNext(t: Boolean) {
                    // Only a true answer refreshes the row. False answers and errors leave it
                    // unchanged.
                    if (t){
                        requestNewDataUser(idUser, adapterPosition)
                    }
                }

                override fun onError(e: Throwable) {

                }

                override fun onComplete() {
                }


                override fun onSubscribe(d: Disposable) {
                }
            })
        }else{
            APStatsManager.registerEventInMileRix("event_friends_cancel")
            // The event is logged before the call. The answer goes to DeclineRequestObserver,
            // whose callbacks are all empty.
            repository.declineRequest(idInvitation).subscribe(DeclineRequestObserver())
        }
    }

    /**
     * Each UserModel emitted for idUser replaces the item at adapterPosition in the view. Errors
     * are ignored, so the row keeps its old data.
     */
    fun requestNewDataUser(idUser: Int, adapterPosition: Int) {
        repository.getUserList(idUser).subscribe(object :Observer<UserModel>{
            override fun onNext(t: UserModel) {
                view.updateUser(t,adapterPosition)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }
        })
    }
}
