/*
 * Sends one token-authenticated POST with wine_id to the wishes endpoint per subscription and
 * routes its result through AddWineToWishesListener.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AddWineToWishesSubscriber(val apiManager: ApiManagerImpl, private val wineId: Int): ObservableOnSubscribe<Boolean> {
    override fun subscribe(e: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WISHES)
        request.setSendUserToken(true)
        request.addPostParam("wine_id", wineId)
        // The listener keeps this subscriber to reach apiManager when it classifies an error body.
        request.setOnAPWSCallListener(AddWineToWishesListener(this, e))
        APWSManager.doRequest(request)
    }
}
