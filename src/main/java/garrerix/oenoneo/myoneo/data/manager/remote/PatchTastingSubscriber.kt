/*
 * Sends a tasting update for a wine as an authenticated PATCH and reports the outcome as an
 * Observable<Boolean>. The listener is attached before the body is filled in. The body carries the
 * wine id, the TastingModel's score and comment, and the ids of its feelings as a list. Any
 * successful response emits true without reading the body; errors map to the unauthorized constant
 * or a fixed message, and doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.presentation.model.TastingModel

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class PatchTastingSubscriber constructor(private val apiManager: ApiManagerImpl, private val wineId: Int, private val tasting: TastingModel) : ObservableOnSubscribe<Boolean> {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.PATCH, apiManager.WS_TASTING)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {
            override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
                emitter.onNext(true)
            }

            override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(request, httpCode, responseContent)
                // A null error body skips the unauthorized check and goes straight to the fixed
                // message.
                if (responseContent != null) {
                    if (apiManager.checkErrorAccountUnautorized(responseContent))
                        emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
                    else
                        emitter.onError(Throwable("Error getTastings"))
                } else
                    emitter.onError(Throwable("Error getTastings"))
            }

            override fun doAfter(request: APWSRequest<*>?) {
                super.doAfter(request)
                emitter.onComplete()
            }
        })
        request.addPostParam("id", wineId)
        request.addPostParam("rating", tasting.score)
        request.addPostParam("comment", tasting.comment)
        // Only feeling ids are sent: feelings with ids 3 and 7 give a "feelings" param of [3, 7],
        // and no feelings give an empty list.
        val list = ArrayList<Int>()
        for (model in tasting.feelings) {
            list.add(model.id)
        }
        request.addPostParam("feelings", list)
        APWSManager.doRequest(request)
    }
}
