/*
 * Sets the stored quantity of one wine in the cellar by sending a PATCH with wine_id and quantity
 * to the cellar web service. It then emits whether the server answered with a success key. The
 * listener is attached before APWSManager.doRequest sends the request, so every callback reaches
 * this subscription's emitter, and completion comes only from doAfter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

import org.json.JSONObject

internal class SetNbBottleOnSubscribe(
    private val apiManager: ApiManagerImpl,
    private val wineId: Int,
    private val quantity: Int
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(e: ObservableEmitter<Boolean>) {

        val request = APWSStringRequest(APWSManager.HttpMethod.PATCH, apiManager.WS_CELLAR)
        request.sendUserToken = true

        request.addPostParam("wine_id", wineId)
        request.addPostParam("quantity", quantity)

        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {

            override fun onResponse(apwsRequest: APWSRequest<*>?, response: String?) {

                // Parses the body as a JSON object and gives true when it has a top-level success
                // key, whatever that key's value is. A body that is not a JSON object makes the
                // constructor throw JSONException.
                if (JSONObject(response).has("success")) e.onNext(true)

                else e.onNext(false)
            }

            override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {

                super.onError(apwsRequest, httpCode, responseContent)
                if (responseContent != null) {
                    if (apiManager.checkErrorAccountUnautorized(responseContent)) {
                        e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    } else {
                        e.onError(Throwable("Error addWineToWishes"))
                    }
                } else {
                    e.onError(Throwable("Error addWineToWishes"))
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
