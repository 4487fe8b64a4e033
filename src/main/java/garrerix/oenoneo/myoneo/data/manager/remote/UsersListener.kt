/*
 * Parses the reply's JSON array into UserEntity objects and emits them together as one list, so
 * each successful call gives a single onNext. Failures collapse to a plain "Error".
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import java.util.Arrays

class UsersListener internal constructor(private val subscriber: UsersSubscriber, private val emitter: ObservableEmitter<List<UserEntity>>) : OnAPWSCallListener<String>() {

    override fun onResponse(request: APWSRequest<*>?, response: String?) {
        val entitys = subscriber.apiManager.gson.fromJson(response, Array<UserEntity>::class.java)
        // Arrays.asList only wraps the array, and copying it into an ArrayList gives a separate
        // list. An empty JSON array emits an empty list.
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
