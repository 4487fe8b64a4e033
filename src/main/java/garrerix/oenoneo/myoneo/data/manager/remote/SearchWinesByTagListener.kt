/*
 * Maps the reply to a tag-image search onto an RxJava emitter. The body of a success is parsed
 * with the subscriber's Gson into one WinePagingEntity and emitted. On failure the listener emits
 * ApiManagerImpl.ERROR_UNAUTORIZED when the body matches the unauthorized check, and a generic
 * searchWinesByTag error otherwise. doAfter then closes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class SearchWinesByTagListener internal constructor(
    private val subscriber: SearchWinesByTagSubscriber,
    private val emitter: ObservableEmitter<WinePagingEntity>
) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WinePagingEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)

        // With no body there is nothing to check, so the generic error is used, exactly as for a
        // body that is not an unauthorized-account reply.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error searchWinesByTag"))
            }
        } else {
            emitter.onError(Throwable("Error searchWinesByTag"))
        }
    }

    /**
     * onComplete after onError is dropped by RxJava, so an error stays the stream's final signal.
     */
    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
