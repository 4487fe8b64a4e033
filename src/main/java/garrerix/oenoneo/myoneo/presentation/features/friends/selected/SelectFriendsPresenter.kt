/*
 * Loads the friends a wine can be shared with as soon as it is constructed, and sends the share
 * request for the ids the user picked. Both requests show the loader on subscribe and hide it on
 * error or completion, and they report results only through SelectFriendsView.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.selected

import garrerix.oenoneo.myoneo.data.repository.ShareRepository
import garrerix.oenoneo.myoneo.presentation.model.UserModel

import com.milerix.manager.stats.APStatsManager

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class SelectFriendsPresenter(var view: SelectFriendsView, val repository: ShareRepository, val wineId: Int) {

    init {
        // Runs during construction, so the view must be ready to receive callbacks before the
        // presenter is created.
        getFriends()
    }

    private fun getFriends() {
        repository.getFriendsForShare()
                .subscribe(object : Observer<List<UserModel>> {
                    override fun onNext(t: List<UserModel>) {
                        // An empty list shows the no-friends view instead of an empty recycler.
                        if (t.isNotEmpty()) {
                            view.setDataList(t)
                        } else {
                            view.setVisibilityNoFriends(true)
                        }

                    }

                    override fun onSubscribe(d: Disposable) {
                        view.setLoaderVisibility(true)
                    }

                    override fun onError(e: Throwable) {
                        view.setLoaderVisibility(false)
                    }

                    override fun onComplete() {
                        view.setLoaderVisibility(false)
                    }
                })
    }

    fun shareClick(idsSelected: List<Int>) {
        // The wine id is appended to the event name, so wineId 42 gives event_tastings_share_42.
        APStatsManager.registerEventInMileRix("event_tastings_share_$wineId")
        repository.share(wineId, idsSelected)
                .subscribe(object : Observer<Boolean> {
                    override fun onNext(t: Boolean) {
                        // Called for any emitted value, true or false.
                        view.finishShare()

                    }

                    override fun onSubscribe(d: Disposable) {
                        view.setLoaderVisibility(true)
                    }

                    override fun onError(e: Throwable) {
                        view.setLoaderVisibility(false)
                    }

                    override fun onComplete() {
                        view.setLoaderVisibility(false)
                    }
                })
    }


}
