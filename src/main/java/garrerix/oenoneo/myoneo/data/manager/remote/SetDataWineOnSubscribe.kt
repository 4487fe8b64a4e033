/*
 * Sends a PUT to the wine web service with the wine fields as form parameters, and reports with
 * one Boolean whether the server accepted them. Each subscription builds a new APWSStringRequest
 * and attaches a listener that forwards its callbacks to the emitter. Only after that does it hand
 * the request to APWSManager.doRequest. The listener emits true or false on a response and an
 * error on a failed call, and it completes the stream through doAfter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Every field except vintage is optional. A null field is left out of the request, while an empty
 * string is still sent.
 */
internal class SetDataWineOnSubscribe(
    private val apiManager: ApiManagerImpl,
    private val wineId: Int?,
    private val domain: String?,
    private val batch: String?,
    private val vintage: String,
    private val designation: String?,
    private val region: String?,
    private val country: String?,
    private val picture: String?
) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(e: ObservableEmitter<Boolean>) {

        val request = APWSStringRequest(APWSManager.HttpMethod.PUT, apiManager.WS_WINES)
        request.sendUserToken = true
        if (wineId != null) request.addPostParam("wine_id", wineId)
        if (domain != null) request.addPostParam("domain", domain)
        if (batch != null) request.addPostParam("batch", batch)
        request.addPostParam("vintage", vintage)
        if (designation != null) request.addPostParam("designation", designation)
        if (region != null) request.addPostParam("region", region)
        if (country != null) request.addPostParam("country", country)
        if (picture != null) request.addPostParam("picture_url", picture)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {

            override fun onResponse(apwsRequest: APWSRequest<*>?, response: String) {

                // an empty body is reported as an authorization error
                if (response.isEmpty()) {
                    e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    return
                }

                // The result is true when the raw body contains the text success anywhere. Any
                // other non-empty body gives false rather than an error.
                if (response.contains("success")) e.onNext(true)
                else e.onNext(false)
            }

            override fun onError(apwsRequest: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(apwsRequest, httpCode, responseContent)

                if (responseContent != null) {
                    // When checkErrorAccountUnautorized accepts the body, the stream fails with
                    // ERROR_UNAUTORIZED. Any other body, or no body at all, gets a generic
                    // message.
                    if (apiManager.checkErrorAccountUnautorized(responseContent)) {
                        e.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    } else {
                        e.onError(Throwable("Error getWishes"))
                    }
                } else {
                    e.onError(Throwable("Error getWishes"))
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
