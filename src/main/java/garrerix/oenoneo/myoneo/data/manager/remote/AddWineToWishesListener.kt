/*
 * Emits whether the add-to-wishes POST succeeded; HTTP failures become a Throwable whose message
 * is ApiManagerImpl.ERROR_UNAUTORIZED when apiManager recognises an unauthorized account, and
 * "Error addWineToWishes" otherwise.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class AddWineToWishesListener(private val subscriber: AddWineToWishesSubscriber, private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // The body must parse as a JSON object, and having a top-level "success" key is the only
        // test, whatever its value.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // With no body there is nothing to inspect, so the generic error is used.
        if(responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)){
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error addWineToWishes"))
            }
        } else {
            emitter.onError(Throwable("Error addWineToWishes"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
