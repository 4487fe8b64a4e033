/*
 * Parses the validated-friends reply, a JSON array, into UserEntity objects and emits them as one
 * list, giving a single onNext per successful call. Any failure becomes a plain "Error", and the
 * end of the call completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import java.util.Arrays

class ValidatedFriendsListener internal constructor(private val subscriber: ValidatedFriendsSubscriber, private val emitter: ObservableEmitter<List<UserEntity>>) : OnAPWSCallListener<String>() {

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        val entitys = subscriber.apiManager.gson.fromJson(response, Array<UserEntity>::class.java)
        // The array is copied into a new ArrayList. An empty JSON array still emits an empty list
        // rather than nothing.
        emitter.onNext(ArrayList(Arrays.asList(*entitys)))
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
