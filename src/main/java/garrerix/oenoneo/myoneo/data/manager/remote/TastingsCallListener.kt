/*
 * Turns a paged tastings reply into WinePagingEntity events. A live reply is parsed with the
 * manager's Gson, a null or empty one becomes an unauthorized error, and without a connection the
 * cached body is used, so the stream still delivers a page offline. Errors are split into
 * unauthorized and generic, and doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

class TastingsCallListener internal constructor(private val owner: TastingsSubscriber, private val emitter: ObservableEmitter<WinePagingEntity>) : OnAPWSCallListener<String>() {
    override fun onResponse(apwsRequest: APWSRequest<*>, response: String?) {

        // isNullOrEmpty covers both cases because the response parameter is nullable here.
        if (response.isNullOrEmpty()) {
            emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
        } else {
            emitter.onNext(owner.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
        }
    }

    // Offline: emit the cached page, or an empty one when nothing is cached
    override fun onNoConnection(apwsRequest: APWSRequest<*>?, cacheContent: String?, cacheTimestamp: Long) {
        if (cacheContent == null || cacheContent.isEmpty()) {
            // With no cache, subscribers get a WinePagingEntity built by its no-argument
            // constructor rather than an error.
            emitter.onNext(WinePagingEntity())
        } else {
            emitter.onNext(owner.apiManager.gson.fromJson(cacheContent, WinePagingEntity::class.java))
        }
        super.onNoConnection(apwsRequest, cacheContent, cacheTimestamp)
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)

        // The unauthorized check needs a message; a null one, like any unrecognised one, yields
        // the generic error.
        if (errorMessage != null) {
            if (owner.apiManager.checkErrorAccountUnautorized(errorMessage)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getTastings"))
            }
        } else {
            emitter.onError(Throwable("Error getTastings"))
        }
    }


    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }
}
