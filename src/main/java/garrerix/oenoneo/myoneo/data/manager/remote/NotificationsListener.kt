/*
 * Turns the outcome of a notifications web-service call into RxJava signals. The body is parsed
 * into one NotificationsEntity and emitted, any failure becomes a generic error, and the end of
 * the call completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.NotificationsEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class NotificationsListener internal constructor(private val subscriber: HasNotificationsSubscriber, private val emitter: ObservableEmitter<NotificationsEntity>) : OnAPWSCallListener<String>() {

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, NotificationsEntity::class.java))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // The HTTP code and body are dropped, so downstream sees only the message "Error".
        emitter.onError(Throwable("Error"))
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
