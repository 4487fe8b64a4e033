/*
 * Reads the reply to a style search that asks only for a count. The value of count in the JSON
 * body is emitted as an Int. On failure it raises either the unauthorized error or a generic
 * searchWinesStyleCount error, and doAfter ends the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import io.reactivex.ObservableEmitter
import org.json.JSONObject

class SearchWinesStyleCountListener internal constructor(
    private val subscriber: SearchWinesStyleCountSubscriber,
    private val emitter: ObservableEmitter<Int>
) : OnAPWSCallListener<String>() {

    override fun onResponse(apwsRequest: APWSRequest<*>, response: String) {
        // optInt falls back to 0 when count is missing or not numeric. For example, {"count": 12}
        // emits 12, while {} emits 0. A body that is not JSON makes JSONObject throw.
        emitter.onNext(JSONObject(response).optInt("count", 0))
    }

    override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
        super.onError(request, httpCode, responseContent)

        // A null body skips the unauthorized check and gets the generic message.
        if (responseContent != null) {
            if (subscriber.apiManager.checkErrorAccountUnautorized(responseContent)) {
                emitter.onError(Throwable(ApiManagerImpl.ERROR_UNAUTORIZED))
            } else {
                emitter.onError(Throwable("Error searchWinesStyleCount"))
            }
        } else {
                emitter.onError(Throwable("Error searchWinesStyleCount"))
        }
    }

    override fun doAfter(request: APWSRequest<*>?) {
        super.doAfter(request)
        emitter.onComplete()
    }

}
