/*
 * Reports whether a forgotten-password request succeeded as one Boolean on the emitter, then
 * completes from doAfter. Failed calls end with an error instead of emitting false.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

import org.json.JSONObject

class ForgottenPasswordCallListener internal constructor(private val owner: ForgottenPasswordSubscriber
                                                         , private val emitter: ObservableEmitter<Boolean>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {
        // Only the presence of a success key is tested, not its value: a body {"success":1} emits
        // true and {"error":"x"} emits false.
        if (JSONObject(response).has("success")) {
            emitter.onNext(true)
        } else {
            emitter.onNext(false)
        }
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)

        // Unauthorized-account messages map to ERROR_UNAUTORIZED; the rest, and a null message,
        // map to one generic message.
        if (errorMessage != null) {
            if (owner.apiManager.checkErrorAccountUnautorized(errorMessage)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error forgotten password"))
            }
        } else {
            emitter.onError(Throwable("Error forgotten password"))
        }

    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }
}
