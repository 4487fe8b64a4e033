/*
 * Posts the given mail as the login parameter to the check-mail endpoint on every subscription,
 * and CheckMailListener pushes the answer into the emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CheckMailSubscriber(val apiManager: ApiManagerImpl, private val mail: String) :ObservableOnSubscribe<Boolean> {
    override fun subscribe(e: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_CHECK_MAIL)
        // Unlike the other requests here, setSendUserToken is not called.
        request.addPostParam("login", mail)
        request.setOnAPWSCallListener(CheckMailListener(this, e))
        APWSManager.doRequest(request)
    }
}
