/*
 * Converts the reply to a paged style search into RxJava events. A success is parsed with the API
 * manager's Gson into a WinePagingEntity and emitted. An error body that passes the unauthorized
 * check yields ApiManagerImpl.ERROR_UNAUTORIZED, and any other failure yields a generic
 * searchWinesStyle error. doAfter completes the emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class SearchWinesStyleListener internal constructor(
    private val subscriber: SearchWinesStyleSubscriber,
    private val emitter: ObservableEmitter<WinePagingEntity>
) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)

        // A missing body cannot be checked, so it falls through to the generic error.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error searchWinesStyle"))
            }
        } else {
            emitter.onError(Throwable("Error searchWinesStyle"))
        }
    }

    /**
     * RxJava ignores this onComplete if onError came first.
     */
    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
