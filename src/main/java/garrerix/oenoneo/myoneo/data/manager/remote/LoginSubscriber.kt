/*
 * Performs a login as an RxJava Observable: on subscribe it POSTs the login type plus whichever of
 * access token, login and password are non-null, then turns the web service callbacks into emitter
 * events. A successful response is parsed with the manager's Gson into one UserEntity. A failure
 * becomes an error whose message is either the manager's unauthorized constant or a localized
 * login error text. doAfter then completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity

import com.milerix.manager.text.APTextManager
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class LoginSubscriber constructor(private val apiManager: ApiManagerImpl, private val type: ApiManagerImpl.TypeLogin, private val accessToken: String?, private val mail: String?, private val pwd: String?) : ObservableOnSubscribe<UserEntity> {

    override fun subscribe(emitter: ObservableEmitter<UserEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_LOGIN)
        request.addPostParam("type", type.id)
        // Null credentials are left out of the body, not sent empty, so a token login and a
        // mail/password login go through this one request shape.
        if (accessToken != null) request.addPostParam("access_token", accessToken)
        if (mail != null) request.addPostParam("login", mail)
        if (pwd != null) request.addPostParam("password", pwd)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {
            override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
                emitter.onNext(apiManager.gson.fromJson(response, UserEntity::class.java))
            }

            override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(request, httpCode, responseContent)
                if (responseContent != null) {
                    // The raw error body is checked first; only a body the manager flags as
                    // unauthorized yields ERROR_UNAUTORIZED, which callers can compare the error
                    // message against, and every other failure gets the localized login text.
                    if (apiManager.checkErrorAccountUnautorized(responseContent))
                        emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    else
                        emitter.onError(Throwable(APTextManager.stringForKey("error_login")))
                } else
                    emitter.onError(Throwable(APTextManager.stringForKey("error_login")))
            }

            override fun doAfter(request: APWSRequest<*>?) {
                super.doAfter(request)
                // Once onError has terminated the emitter, RxJava ignores this onComplete, so
                // completion only reaches subscribers after a successful response.
                emitter.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
