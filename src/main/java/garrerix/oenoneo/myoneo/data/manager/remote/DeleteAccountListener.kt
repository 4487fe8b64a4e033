/*
 * Turns the reply of the account-deletion request from DeleteAccountSubscriber into a Boolean, and
 * tells an unauthorized-account error body apart from other HTTP failures by the Throwable
 * message.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class DeleteAccountListener(private val subscriber: DeleteAccountSubscriber, private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){
    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // A JSON object with a top-level "success" key yields true; other objects yield false.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        if(responseContent != null) {
            // apiManager inspects the error body; a match yields ApiManagerImpl.ERROR_UNAUTORIZED,
            // and anything else, or a null body, yields the message "Error getUserProfil".
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)){
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getUserProfil"))
            }
        } else {
            emitter.onError(Throwable("Error getUserProfil"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
