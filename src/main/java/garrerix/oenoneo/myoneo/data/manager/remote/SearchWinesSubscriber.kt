/*
 * Runs the general wine search for each subscriber, posting to apiManager.WS_WINES. An optional
 * type and an optional query are sent, together with the page and the organic flag. The emitter is
 * handed to SearchWinesListener.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SearchWinesSubscriber(
    val apiManager: ApiManagerImpl,
    private val type: Int?,
    private val query: String?,
    private val page: Int,
    private val isBio: Boolean
) : ObservableOnSubscribe<WinePagingEntity> {

    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val apwsRequest = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WINES)

        // type is turned into a string before it is sent. A null type or query leaves that field
        // out of the request entirely.
        if (type != null) apwsRequest.addPostParam("type", type.toString())
        if (query != null) apwsRequest.addPostParam("query", query)
        apwsRequest.addPostParam("page", page)
        apwsRequest.addPostParam("organic", isBio)

        apwsRequest.setOnAPWSCallListener(SearchWinesListener(this, emitter))
        apwsRequest.setSendUserToken(true)

        APWSManager.doRequest(apwsRequest)
    }

}
