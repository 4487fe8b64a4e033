/*
 * Sends the login as a POST parameter to the forgotten-password endpoint once per subscription. No
 * user token is set on this request, unlike the cellar or friends calls.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class ForgottenPasswordSubscriber internal constructor(
        internal val apiManager: ApiManagerImpl, private val login: String) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_FORGOTTEN_PWD)
        request.addPostParam("login", this.login)
        request.setOnAPWSCallListener(ForgottenPasswordCallListener(this, emitter))
        APWSManager.doRequest(request)
    }

}
