/*
 * Reports the add-to-cellar POST result as a Boolean; on HTTP failure it emits either
 * ApiManagerImpl.ERROR_UNAUTORIZED or a generic message, so callers can spot an account problem by
 * the Throwable's message.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class AddWineToCellarListener(private val subscriber: AddWineToCellarSubscriber, private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        // A parsed reply without a top-level "success" key is a normal false, not an error.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        if(responseContent != null) {
            // Only a non-null body can be checked by apiManager; a null body always yields the
            // generic error.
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
