/*
 * Removes a wine from the user's cellar through an authenticated DELETE that carries the wine id
 * as a body parameter, and reports the result as an Observable<Boolean>. A successful response
 * emits true when its JSON object contains a "success" key and false otherwise. Failures emit
 * either the manager's unauthorized constant or a fixed error message, and doAfter completes the
 * stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

internal class RemoveWineFromCellarSubscriber constructor(private val apiManager: ApiManagerImpl, private val wineId: Int) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, apiManager.WS_CELLAR)
        request.setSendUserToken(true)
        request.addPostParam("wine_id", wineId)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {
            override fun onResponse(request: APWSRequest<*>?, response: String?) {
                // Presence of the key decides the result, so {"success": false} emits true here,
                // unlike the wish-list removal, which reads the value.
                if (JSONObject(response).has("success")) {
                    emitter.onNext(true)
                } else {
                    emitter.onNext(false)
                }
            }

            override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(request, httpCode, responseContent)
                // A null error body skips the unauthorized check and falls to the fixed message.
                if (responseContent != null) {
                    if (apiManager.checkErrorAccountUnautorized(responseContent))
                        emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    else
                        emitter.onError(Throwable("Error removeWineFromWishes"))
                } else
                    emitter.onError(Throwable("Error removeWineFromWishes"))
            }

            override fun doAfter(request: APWSRequest<*>?) {
                super.doAfter(request)
                // Ignored by RxJava if onError already ended the stream.
                emitter.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
