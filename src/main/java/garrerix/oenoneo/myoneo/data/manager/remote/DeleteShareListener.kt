/*
 * Emits whether the share-deletion call succeeded and completes; HTTP errors become a Throwable
 * with message "Error".
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class DeleteShareListener(private val emitter: ObservableEmitter<Boolean>): OnAPWSCallListener<String>(){
    override fun onResponse(request: APWSRequest<*>?, response: String) {
        // This is a plain substring test with no JSON parsing: the word anywhere in the body gives
        // true, and a non-JSON body doesn't throw.
        emitter.onNext(response.contains("success"))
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
