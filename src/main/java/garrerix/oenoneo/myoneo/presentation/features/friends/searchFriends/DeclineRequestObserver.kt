/*
 * Takes the Boolean answer to a declined friend invitation and ignores it, along with completion,
 * errors and the subscription.
 */
package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class DeclineRequestObserver : Observer<Boolean> {
    override fun onComplete() {
    }

    override fun onNext(t: Boolean) {
    }

    override fun onError(e: Throwable) {
    }
    override fun onSubscribe(d: Disposable) {
    }
}
