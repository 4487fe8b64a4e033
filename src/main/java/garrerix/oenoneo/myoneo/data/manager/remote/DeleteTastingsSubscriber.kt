/*
 * Builds the request for a single tasting when subscribed to and hands it to APWSManager, with
 * this object passed to the listener so it can reach apiManager.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Deletes one tasting by id. DeleteTastingsListener turns the reply into the emitted Boolean
 * and completes the stream.
 */
class DeleteTastingsSubscriber internal constructor(internal val apiManager: ApiManagerImpl,
                                                    private val tastingId: Int) : ObservableOnSubscribe<Boolean> {

    /**
     * Each subscription issues a new request; nothing is kept on this object between calls.
     */
    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, apiManager.WS_TASTING)
        // The id is sent as a post parameter of the DELETE call, and the user token is attached.
        request.addPostParam("id", tastingId)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(DeleteTastingsListener(this, emitter))
        APWSManager.doRequest(request)
    }

}
