/*
 * Translates the outcome of the single-wine call into RxJava signals. The body becomes one
 * WineEntity, and an error body that apiManager.checkErrorAccountUnautorized accepts becomes
 * ERROR_UNAUTORIZED. Every other failure, with or without a body, reports "Error getWine".
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WineEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class WineListener internal constructor(private val subscriber: WineSubscriber, private val emitter: ObservableEmitter<WineEntity>) : OnAPWSCallListener<String>() {


    /**
     * Unlike UserProfilListener and WishesListener, this method does not treat an empty body as
     * unauthorized and passes it straight to Gson.
     */
    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WineEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error getWine"))
            }
        } else {
            emitter.onError(Throwable("Error getWine"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        // If onError already fired, RxJava's create emitter is already terminated and ignores this
        // onComplete.
        emitter.onComplete()
    }

}
