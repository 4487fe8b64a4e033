/*
 * Maps the outcome of the profile call onto RxJava signals and keeps a lost session apart from
 * other failures. An empty body, or an error body that apiManager.checkErrorAccountUnautorized
 * accepts, becomes ERROR_UNAUTORIZED. Any other non-empty body becomes a parsed UserEntity.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter

class UserProfilListener internal constructor(private val subscriber: UserProfilSubscriber, private val emitter: ObservableEmitter<UserEntity>) : OnAPWSCallListener<String>() {

    override fun onResponse(request: APWSRequest<*>?, response: String) {
        // An empty body is treated as an unauthorized session
        if (response.isEmpty()) {
            emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
        } else {
            emitter.onNext(subscriber.apiManager.gson.fromJson(response, UserEntity::class.java))
        }
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)
        // A null error body cannot be checked for the unauthorized case, so it always yields
        // "Error getUserProfil".
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                // A non-null body that fails the unauthorized check is reported as "Error
                // checkMail", so callers that match on messages see two different texts.
                emitter.onError(Throwable("Error checkMail"))
            }
        } else {
            emitter.onError(Throwable("Error getUserProfil"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }
}
