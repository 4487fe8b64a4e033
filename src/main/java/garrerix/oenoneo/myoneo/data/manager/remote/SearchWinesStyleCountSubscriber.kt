/*
 * Builds the count-only style search sent for each subscriber. The style type is sent with
 * whichever of strength, liveliness, tannin and evolution are set. SearchWinesStyleCountListener
 * reads the count field from the reply.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SearchWinesStyleCountSubscriber(
    val apiManager: ApiManagerImpl,
    private val strength: Int?,
    private val liveliness: Int?,
    private val tannin: Int?,
    private val evolution: Int?
) : ObservableOnSubscribe<Int> {

    override fun subscribe(emitter: ObservableEmitter<Int>) {
        val apwsRequest = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WINES)

        apwsRequest.addPostParam("type", ApiManagerImpl.TypeSearch.TYPE_SEARCH_STYLE.id)
        // Each axis is added only when it is non-null, so an unset axis is left out of the
        // request. For example, strength 3 with the others null sends only strength=3.
        if (strength != null) apwsRequest.addPostParam("strength", strength)
        if (liveliness != null) apwsRequest.addPostParam("liveliness", liveliness)
        if (tannin != null) apwsRequest.addPostParam("tannin", tannin)
        if (evolution != null) apwsRequest.addPostParam("evolution", evolution)
        // count_only is fixed to true here. No page or organic flag is sent, which differs from
        // SearchWinesStyleSubscriber.
        apwsRequest.addPostParam("count_only", true)

        apwsRequest.setOnAPWSCallListener(SearchWinesStyleCountListener(this, emitter))
        apwsRequest.setSendUserToken(true)

        APWSManager.doRequest(apwsRequest)
    }

}
