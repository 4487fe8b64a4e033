/*
 * Converts the reply to UserListSubscriber's request into RxJava signals. The body is parsed as a
 * single UserEntity object, not a list, and emitted once. Any failure becomes a bare "Error", and
 * the end of the call completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class UserListListener internal constructor(private val subscriber: UserListSubscriber, private val emitter: ObservableEmitter<UserEntity>) : OnAPWSCallListener<String>() {

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        emitter.onNext(subscriber.apiManager.gson.fromJson(response, UserEntity::class.java))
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
