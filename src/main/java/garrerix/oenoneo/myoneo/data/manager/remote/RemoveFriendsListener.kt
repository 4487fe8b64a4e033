/*
 * Adapts web service callbacks for a friend removal into an Observable<Boolean>. A response whose
 * JSON object has a "success" key emits true, any other object emits false, and any error emits a
 * generic failure before doAfter completes.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

import org.json.JSONObject

class RemoveFriendsListener constructor(private val emitter: ObservableEmitter<Boolean>) : OnAPWSCallListener<String>() {
    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // Only the key's presence is tested, so {"success": false} also emits true; a body that is
        // not a JSON object makes the JSONObject constructor throw.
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
