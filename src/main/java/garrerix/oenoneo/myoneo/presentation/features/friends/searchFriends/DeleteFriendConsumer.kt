package garrerix.oenoneo.myoneo.presentation.features.friends.searchFriends

import io.reactivex.functions.Consumer

/**
 * Stateless singleton shared by every delete request; the received value is never read.
 */
object DeleteFriendConsumer : Consumer<Boolean> {
    override fun accept(t: Boolean?) {
        // The observer is only created, never subscribed.
        DeleteFriendObserver()
    }
}
