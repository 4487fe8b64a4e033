/*
 * Handles the web service callbacks of a wine search for SearchWinesSubscriber, reaching the
 * manager's Gson and unauthorized check through that subscriber's apiManager. A response is parsed
 * into one WinePagingEntity page and emitted. An error emits the unauthorized constant when the
 * manager recognises it, otherwise a search error message, and doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

class SearchWinesListener internal constructor(private val subscriber: SearchWinesSubscriber, private val emitter: ObservableEmitter<WinePagingEntity>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // A null error body cannot be checked, so it always yields the search error message.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent))
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            else
                emitter.onError(Throwable("Error searchWines"))
        } else
            emitter.onError(Throwable("Error searchWines"))
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
