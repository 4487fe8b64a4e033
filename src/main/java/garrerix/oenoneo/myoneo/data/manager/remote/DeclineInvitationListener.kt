/*
 * Emits a single Boolean for the invitation-decline call and completes; any HTTP error becomes a
 * Throwable with the bare message "Error", dropping the code and body.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class DeclineInvitationListener(private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // True needs a top-level "success" key in a JSON-object body; other objects give false.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
