package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

/**
 * Emits whether the raw body contains "success". A failed request ends the stream with an error;
 * doAfter completes it.
 */
class ShareCallListener(private val emitter: ObservableEmitter<Boolean>) : OnAPWSCallListener<String>() {
    override fun onResponse(apwsRequest: APWSRequest<*>?, response: String) {

        emitter.onNext(response.contains("success"))
    }

    override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(apwsRequest, httpCode, responseContent)
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }
}
