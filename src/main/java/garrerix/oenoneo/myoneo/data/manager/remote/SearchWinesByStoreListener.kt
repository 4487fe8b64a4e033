/*
 * Turns the reply to one store search into RxJava events. A successful body is parsed into a
 * WinePagingEntity with the API manager's Gson and emitted. A failure becomes an error on the
 * emitter, and doAfter completes the stream. On failure the body is checked first: an unauthorized
 * account gets ApiManagerImpl.ERROR_UNAUTORIZED, and any other body gets a generic message.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class SearchWinesByStoreListener internal constructor(
    private val subscriber: SearchWinesByStoreSubscriber,
    private val emitter: ObservableEmitter<WinePagingEntity>
) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)

        // A null body never reaches the unauthorized check, so it fails with the same generic
        // message as an unrecognised body.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error searchWines"))
            }
        } else {
            emitter.onError(Throwable("Error searchWines"))
        }
    }

    /**
     * If onError has already run, RxJava ignores this onComplete, so the first terminal event
     * wins.
     */
    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
