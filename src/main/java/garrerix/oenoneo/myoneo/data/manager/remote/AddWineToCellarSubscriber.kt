/*
 * Builds a token-authenticated POST to the cellar endpoint carrying wine_id and quantity, once per
 * subscription, and lets AddWineToCellarListener emit the result.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AddWineToCellarSubscriber(val apiManager: ApiManagerImpl, private val wineId: Int, private val quantity: Int): ObservableOnSubscribe<Boolean> {
    override fun subscribe(e: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_CELLAR)
        request.setSendUserToken(true)
        request.addPostParam("wine_id", wineId)
        // Both values are sent as given; no range check happens here, so a zero or negative
        // quantity reaches the server unchanged.
        request.addPostParam("quantity", quantity)
        // The listener gets this subscriber so it can call apiManager.checkErrorAccountUnautorized.
        request.setOnAPWSCallListener(AddWineToCellarListener(this, e))
        APWSManager.doRequest(request)
    }
}
