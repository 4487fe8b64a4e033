/*
 * Takes a Boolean answer and ignores it, along with completion, errors and its subscription's
 * Disposable.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeleteFriendObserver : Observer<Boolean> {
    override fun onNext(t: Boolean) {
    }

    override fun onComplete() {
    }

    override fun onError(e: Throwable) {
    }

    override fun onSubscribe(d: Disposable) {
    }
}
