/*
 * Parses the stores reply, a JSON array, into a list of StoreEntity and emits it, then completes
 * from doAfter. Any failure, whatever its code or message, ends the stream with the same generic
 * error.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.StoreEntity

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest

import io.reactivex.ObservableEmitter

class StoresCallListener internal constructor(private val owner: StoresSubscriber, private val emitter: ObservableEmitter<List<StoreEntity>>) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {
        val entity = owner.apiManager.gson.fromJson(response, Array<StoreEntity>::class.java)
        // The array is copied into an ArrayList; an empty JSON array emits an empty list.
        emitter.onNext(ArrayList(entity.asList()))
    }

    override fun onError(apwsRequest: APWSRequest<*>?, errorCode: Int, errorMessage: String?) {
        super.onError(apwsRequest, errorCode, errorMessage)
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(apwsRequest: APWSRequest<*>?) {
        super.doAfter(apwsRequest)
        emitter.onComplete()
    }
}
