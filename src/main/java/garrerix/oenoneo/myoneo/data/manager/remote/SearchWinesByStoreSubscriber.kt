/*
 * Sends a store search each time an observer subscribes, so every subscription makes its own POST
 * to apiManager.WS_WINES. The request carries the store search type, the page, the store list and
 * the organic flag. The emitter goes to a SearchWinesByStoreListener, which turns the reply into
 * onNext, onError and onComplete calls.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SearchWinesByStoreSubscriber(
    val apiManager: ApiManagerImpl,
    private val page: Int,
    private val stores: List<*>,
    private val isBio: Boolean

) : ObservableOnSubscribe<WinePagingEntity> {

    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val apwsRequest = APWSStringRequest(APWSManager.HttpMethod.POST, apiManager.WS_WINES)

        apwsRequest.addPostParam("type", ApiManagerImpl.TypeSearch.TYPE_SEARCH_STORE.id)
        apwsRequest.addPostParam("page", page)
        apwsRequest.addPostParam("stores", stores)
        apwsRequest.addPostParam("organic", isBio)

        // The listener reads apiManager's Gson and its unauthorized check through this subscriber,
        // so apiManager is left public.
        apwsRequest.setOnAPWSCallListener(SearchWinesByStoreListener(this, emitter))
        apwsRequest.setSendUserToken(true)

        APWSManager.doRequest(apwsRequest)
    }

}
