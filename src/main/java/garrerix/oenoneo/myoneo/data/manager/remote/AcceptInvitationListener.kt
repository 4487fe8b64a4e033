/*
 * Turns the reply to an invitation-acceptance web-service call into one Boolean on an RxJava
 * emitter, then completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class AcceptInvitationListener(private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // True only when the body parses as a JSON object with a top-level "success" key; e.g.
        // {"error":"x"} gives false.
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
