/*
 * Converts the tasting-deletion reply into a Boolean for the emitter built by
 * DeleteTastingsSubscriber, and splits HTTP failures into an unauthorized error, recognised by
 * apiManager from the body, and a generic "Error deleteTastings".
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class DeleteTastingsListener(private val subscriber: DeleteTastingsSubscriber, private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        // Only the presence of a top-level "success" key is checked; e.g. {"deleted":3} emits
        // false.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        if(responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)){
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error deleteTastings"))
            }
        } else {
            emitter.onError(Throwable("Error deleteTastings"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        // In RxJava 2's create emitter this onComplete is ignored if onError already ended the
        // stream.
        emitter.onComplete()
    }

}
