package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import io.reactivex.functions.Consumer

/**
 * Stateless singleton shared by every send request; the received value is never read.
 */
object SendRequestConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        // The observer is only created, never subscribed.
        SendRequestObserver()
    }
}
