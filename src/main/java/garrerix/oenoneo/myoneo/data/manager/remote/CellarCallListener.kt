/*
 * Turns the reply to a paged cellar request into events on an RxJava emitter. A non-empty body is
 * parsed with the manager's Gson into one WinePagingEntity and emitted; an empty body or a failed
 * call ends the stream with an error, and doAfter completes it.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import com.google.gson.JsonSyntaxException
import io.reactivex.ObservableEmitter

class CellarCallListener(private val owner: CellarSubscriber, private val emitter: ObservableEmitter<WinePagingEntity>) : OnAPWSCallListener<String>() {
    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {

        // An empty body is treated as a rejected session, so subscribers get a Throwable whose
        // message is ERROR_UNAUTORIZED.
        if (response.isEmpty()) {
            emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
        } else {
            // A body that is no page ends the stream with an error rather than throwing out of
            // the callback.
            try {
                emitter.onNext(owner.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
            } catch (e: JsonSyntaxException) {
                emitter.onError(e)
            }
        }
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)

        // A null message cannot be checked for the unauthorized case, so it falls to the generic
        // error like any other failure.
        if (errorMessage != null) {
            if (owner.apiManager.checkErrorAccountUnautorized(errorMessage)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getWishes"))
            }
        } else {
            emitter.onError(Throwable("Error getWishes"))
        }
    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        // Once onError has terminated the emitter, RxJava ignores this onComplete, so a failed
        // call ends with the error alone.
        emitter.onComplete()
    }

}
