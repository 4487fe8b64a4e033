/*
 * Changes the user's password by sending old_password and new_password in a PUT to the password
 * web service, with the user token attached. It then emits one Boolean saying whether the reply
 * holds a success key.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

internal class SetPwdOnSubscribe(
    private val apiManager: ApiManagerImpl,
    private val oldPwd: String,
    private val newPwd: String
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(e: ObservableEmitter<Boolean>) {


        val request = APWSStringRequest(APWSManager.HttpMethod.PUT, apiManager.WS_PASSWORD)
        request.sendUserToken = true
        request.addPostParam("old_password", oldPwd)
        request.addPostParam("new_password", newPwd)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {

            override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {

                // Only the presence of the key is checked, so {"success":false} also gives true. A
                // body that is not a JSON object throws from the JSONObject constructor instead of
                // emitting a value.
                if (JSONObject(response).has("success")) e.onNext(true)
                else e.onNext(false)
            }

            override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {

                super.onError(apwsRequest, httpCode, responseContent)
                if (responseContent != null) {
                    // ERROR_UNAUTORIZED is emitted only when checkErrorAccountUnautorized accepts
                    // the error body. Otherwise, and when there is no body, the stream fails with
                    // the generic setPwd message.
                    if (apiManager.checkErrorAccountUnautorized(responseContent)) {
                        e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    } else {
                        e.onError(Throwable("Error setPwd"))
                    }
                } else {
                    e.onError(Throwable("Error setPwd"))
                }
            }

            override fun doAfter(apwsRequest: APWSRequest<*>?) {

                super.doAfter(apwsRequest)
                e.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
