/*
 * Maps the reply of the share-acceptance call built by AcceptShareSubscriber into a WineEntity on
 * the emitter, and turns any HTTP error into a generic Throwable.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WineEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class AcceptShareListener(private val subscriber: AcceptShareSubscriber, private val emitter: ObservableEmitter<WineEntity>): OnAPWSCallListener<String>(){
    override fun onResponse(request: APWSRequest<*>?, response: String) {
        // The whole body is read as one WineEntity with the subscriber's apiManager Gson; a body
        // that isn't valid JSON makes Gson throw here.
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, WineEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
