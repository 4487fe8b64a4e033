/*
 * Maps one page of the wishes call onto RxJava signals. A non-empty body is parsed into a
 * WinePagingEntity and emitted. A lost session, seen either as an empty body or as an error body
 * that apiManager.checkErrorAccountUnautorized accepts, becomes ERROR_UNAUTORIZED.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class WishesListener internal constructor(private val subscriber: WishesSubscriber, private val emitter: ObservableEmitter<WinePagingEntity>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        // An empty body is treated as an unauthorized session
        if (response.isEmpty()) {
            emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
        } else {
            emitter.onNext(subscriber.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // A null body and a body that fails the unauthorized check both end in the same "Error
        // getWishes" message, so callers cannot tell them apart.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getWishes"))
            }
        } else {
            emitter.onError(Throwable("Error getWishes"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
