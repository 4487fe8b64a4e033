/*
 * Loads the friends list from the repository and turns it into view rows, inserting a header each
 * time the friend type changes. It registers itself on the view's lifecycle when the view is a
 * LifecycleOwner, so each resume reloads the list and each stop detaches the view. Accept and
 * refuse record a stats event and then send the request; accept reloads the whole list, while
 * refuse removes one row. All view calls are null-safe, so callbacks that arrive after the view is
 * detached do nothing.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends

import garrerix.oenoneo.myoneo.data.repository.FriendsRepository
import garrerix.oenoneo.myoneo.presentation.model.HeaderFriends
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleObserver
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.OnLifecycleEvent

import com.milerix.manager.stats.APStatsManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class FriendsPresenter(var view: FriendsView?,
                       val repository: FriendsRepository) : LifecycleObserver {

    /**
     * Flat list of HeaderFriends and UserModel rows handed to the view; it is cleared and rebuilt
     * on every emission rather than replaced.
     */
    private var listFriends : MutableList<Any> = mutableListOf()

    /**
     * Without a LifecycleOwner view, nothing calls start or onDestroy automatically.
     */
    init {
        if (view is LifecycleOwner) {
            (view as LifecycleOwner).lifecycle.addObserver(this)
        }
    }

    /**
     * Runs on stop, not destroy; clearing the view turns any in-flight subscriber's view calls
     * into no-ops.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onDestroy() {
        view = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun start() {
        getFriends()
    }

    private fun getFriends() {
        repository.getFriends(1)
                .subscribe(object : Observer<List<UserModel>> {

                    override fun onSubscribe(d: Disposable) {
                        view?.setVisibilityLoader(true)
                    }

                    override fun onNext(t: List<UserModel>) {
                        var currentType = ""

                        listFriends.clear()

                        // Insert a header row each time the friend type changes
                        t.forEach {
                            // Only adjacent changes count: types invitations, invitations, pending
                            // give Header, user, user, Header, user, and input not grouped by type
                            // would repeat a header.
                            if (it.type != currentType) {
                                currentType = it.type
                                listFriends.add(HeaderFriends(it.type))
                            }
                            listFriends.add(it)
                        }

                        if (listFriends.size > 0) {
                            view?.setVisibiityNoData(false)
                            view?.setVisibilityRecycler(true)
                            view?.addFriendsList(listFriends)
                        } else {
                            view?.setVisibiityNoData(true)
                            view?.setVisibilityRecycler(false)
                        }
                    }

                    override fun onError(e: Throwable) {
                        view?.setVisibilityLoader(false)
                    }

                    override fun onComplete() {
                        view?.setVisibilityLoader(false)
                    }
                })
    }

    fun acceptFriend(idInvitation: Int) {
        // The event is recorded before the request, so failed attempts are counted too.
        APStatsManager.registerEventInMileRix("event_friends_confirm")
        repository.acceptRequest(idInvitation)
                .subscribe(object : Observer<Boolean> {
                    override fun onSubscribe(d: Disposable) {
                        view?.setVisibilityLoader(true)
                    }

                    // Any result, true or false, triggers a full reload, whose onSubscribe shows
                    // the loader again.
                    override fun onNext(t: Boolean) {
                        view?.setVisibilityLoader(false)
                        getFriends()
                    }

                    override fun onError(e: Throwable) {
                        view?.setVisibilityLoader(false)
                    }

                    override fun onComplete() {
                    }
                })
    }

    fun refuseFriend(idInvitation: Int) {
        APStatsManager.registerEventInMileRix("event_friends_cancel")
        repository.declineRequest(idInvitation)
                .subscribe(object : Observer<Boolean>{
                    override fun onSubscribe(d: Disposable) {
                    }

                    // The row is removed only on a true result; errors are ignored and no loader
                    // is shown.
                    override fun onNext(t: Boolean) {
                        if (t) view?.removeFriendFromList(idInvitation)
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
    }
}
