/*
 * Removes a wine from the user's wish list with an authenticated DELETE whose body holds the wine
 * id, and emits a Boolean outcome. The listener parses the response into a JSONObject and emits
 * its "success" flag. Errors become the unauthorized constant when the manager recognises the
 * error body, otherwise a fixed message, and doAfter then completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

internal class RemoveWineFromWishesSubscriber constructor(private val apiManager: ApiManagerImpl, private val wineId: Int) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.DELETE, apiManager.WS_WISHES)
        request.setSendUserToken(true)
        request.addPostParam("wine_id", wineId)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {
            // optBoolean returns false when the key is missing or not convertible, so {} emits
            // false, while the string "true" counts as true; the body itself must still parse as a
            // JSON object.
            override fun onResponse(request: APWSRequest<*>?, response: String?) {
                // The key's value decides the result, so {"success": false} emits false.
                if (JSONObject(response).optBoolean("success")) {
                    emitter.onNext(true)
                } else {
                    emitter.onNext(false)
                }
            }

            override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(request, httpCode, responseContent)
                // Without an error body the unauthorized check cannot run, so the fixed message is
                // emitted.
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
                // Has no effect after onError, because the emitter is already terminated.
                emitter.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
