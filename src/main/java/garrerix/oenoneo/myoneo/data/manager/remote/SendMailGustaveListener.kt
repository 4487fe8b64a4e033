/*
 * Reports whether a mail request succeeded. true is emitted when the JSON reply has a success key
 * and false otherwise. Any failure is a generic error, and doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class SendMailGustaveListener(
        private val emitter: ObservableEmitter<Boolean>
) : OnAPWSCallListener<String>() {


    override fun onResponse(request: APWSRequest<*>?, response: String?) {

        // Only the presence of the key is tested, not its value, so {"success": false} still emits
        // true. A body that is not JSON makes JSONObject throw.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }


    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?){
        super.onError(request,httpCode,responseContent)
        // There is no unauthorized check here: every failure gets the same message.
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
