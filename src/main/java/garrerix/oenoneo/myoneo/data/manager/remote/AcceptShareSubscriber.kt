/*
 * Sends a PATCH to the wine-share endpoint for one sharing id each time the Observable is
 * subscribed, and AcceptShareListener feeds the result back into the emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WineEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class AcceptShareSubscriber(val apiManager: ApiManagerImpl, private val sharingId: Int) : ObservableOnSubscribe<WineEntity> {
    override fun subscribe(it: ObservableEmitter<WineEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.PATCH, apiManager.WS_WINES_SHARE)
        request.setSendUserToken(true)
        request.addPostParam("id", sharingId)
        // The listener gets this subscriber so it can reach apiManager.gson.
        request.setOnAPWSCallListener(AcceptShareListener(this, it))
        // Each subscription issues its own request and nothing is cached, so subscribing twice
        // sends the PATCH twice.
        APWSManager.doRequest(request)
    }
}
