/*
 * Issues a token-authenticated DELETE on the profile endpoint each time the Observable is
 * subscribed, with no body parameters, and lets DeleteAccountListener report the outcome.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class DeleteAccountSubscriber(val apiManager: ApiManagerImpl): ObservableOnSubscribe<Boolean> {
    override fun subscribe(e: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, apiManager.WS_PROFIL)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(DeleteAccountListener(this, e))
        APWSManager.doRequest(request)
    }
}
