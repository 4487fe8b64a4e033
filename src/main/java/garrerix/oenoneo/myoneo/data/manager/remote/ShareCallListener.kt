package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

/**
 * Emits whether the raw body contains "success". This listener never completes or errors the
 * emitter.
 */
class ShareCallListener(private val emitter: ObservableEmitter<Boolean>) : OnAPWSCallListener<String>() {
    override fun onResponse(apwsRequest: APWSRequest<*>?, response: String) {

        emitter.onNext(response.contains("success"))
    }
}
