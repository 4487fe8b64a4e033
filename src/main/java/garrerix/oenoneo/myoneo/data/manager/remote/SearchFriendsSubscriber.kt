/*
 * Runs an authenticated friend search for one page and emits the parsed FriendsPagingEntity. The
 * query text and page number travel in the query string of a GET, and the response is mapped with
 * the manager's Gson. Every error, unauthorized ones included, becomes a single generic error,
 * since the error body is never inspected. doAfter completes the stream.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.FriendsPagingEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.OnAPWSCallListener
import com.milerix.manager.ws.wsrequest.APWSRequest
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SearchFriendsSubscriber constructor(private val apiManager: ApiManagerImpl, private val query: String, private val page: Int) : ObservableOnSubscribe<FriendsPagingEntity> {

    override fun subscribe(emitter: ObservableEmitter<FriendsPagingEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_FRIENDS_SEARCH)
        request.addGetParam("query", query)
        // The page number is passed through unchanged; no range check happens here.
        request.addGetParam("page", page)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(object : OnAPWSCallListener<String>() {
            override fun onResponse(request: APWSRequest<*>?, response: String?) {
                emitter.onNext(apiManager.gson.fromJson(response, FriendsPagingEntity::class.java))
            }

            override fun onError(request: APWSRequest<*>?, httpCode: Int, responseContent: String?) {
                super.onError(request, httpCode, responseContent)
                // Unlike the other subscribers, there is no unauthorized check, so callers cannot
                // tell an expired session from other failures.
                emitter.onError(Throwable("Error"))
            }

            override fun doAfter(request: APWSRequest<*>?) {
                super.doAfter(request)
                emitter.onComplete()
            }
        })
        APWSManager.doRequest(request)
    }
}
