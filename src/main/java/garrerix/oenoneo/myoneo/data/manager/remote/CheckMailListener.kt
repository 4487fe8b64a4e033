/*
 * Reports whether a login mail passed the check-mail call: a reply is treated as acceptable unless
 * it carries an error key, while HTTP failures end the stream with an unauthorized or generic
 * Throwable.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class CheckMailListener(private val subscriber: CheckMailSubscriber, private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){
    override fun onResponse(request: APWSRequest<*>, response: String) {
        // This test runs the other way from the other listeners: {} gives true and {"error":"..."}
        // gives false; a non-JSON body throws from the JSONObject constructor.
        if (JSONObject(response).has("error")) {
            emitter.onNext(false)
        } else {
            emitter.onNext(true)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // A null body always takes the generic branch.
        if(responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)){
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error checkMail"))
            }
        } else {
            emitter.onError(Throwable("Error checkMail"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
