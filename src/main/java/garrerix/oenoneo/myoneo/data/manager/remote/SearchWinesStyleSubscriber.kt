/*
 * Sends the full style search, one POST to apiManager.WS_WINES for each subscription. It uses the
 * same optional axes as the count request, but also sends the organic flag and the page, with
 * count_only set to false. An optional exclusion list can be added. SearchWinesStyleListener
 * parses the resulting page of wines into a WinePagingEntity.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SearchWinesStyleSubscriber(
    val apiManager: ApiManagerImpl,
    private val strength: Int?,
    private val liveliness: Int?,
    private val tannin: Int?,
    private val evolution: Int?,
    private val isBio: Boolean,
    private val page: Int,
    private val excluded: ArrayList<*>?
) : ObservableOnSubscribe<WinePagingEntity> {

    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val apwsRequest = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WINES)

        apwsRequest.addPostParam("type", ApiManagerImpl.TypeSearch.TYPE_SEARCH_STYLE.id)
        // Null axes are omitted rather than sent. For example, liveliness 2 and evolution 4 with
        // the others null send only those two criteria.
        if (strength != null) apwsRequest.addPostParam("strength", strength)
        if (liveliness != null) apwsRequest.addPostParam("liveliness", liveliness)
        if (tannin != null) apwsRequest.addPostParam("tannin", tannin)
        if (evolution != null) apwsRequest.addPostParam("evolution", evolution)
        apwsRequest.addPostParam("organic", isBio)
        // Setting count_only to false is what sets this request apart from the count request,
        // whose listener reads a bare count.
        apwsRequest.addPostParam("count_only", false)
        apwsRequest.addPostParam("page", page)
        // exclude is sent only when a list is given. An empty list is still sent.
        if (excluded != null) apwsRequest.addPostParam("exclude", excluded)

        apwsRequest.setOnAPWSCallListener(SearchWinesStyleListener(this, emitter))
        apwsRequest.setSendUserToken(true)

        APWSManager.doRequest(apwsRequest)
    }

}
