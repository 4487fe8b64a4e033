/*
 * Each subscription sends a GET to apiManager.WS_WISHES for one page, with the user token
 * attached. WishesListener gets the emitter and emits a WinePagingEntity.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class WishesSubscriber(internal val apiManager: ApiManagerImpl, private val page: Int, private val id:Int?) : ObservableOnSubscribe<WinePagingEntity> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_WISHES)
        // The page is passed as an Int here, where TastingsSubscriber passes page.toString(). The
        // id is added only when it is non-null.
        request.addGetParam("page", page)
        if (id!=null)
            request.addGetParam("id", id)
        request.setOnAPWSCallListener(WishesListener(this, emitter))
        request.setSendUserToken(true)
        // This call is made here and in TastingsSubscriber, while the single-item subscribers
        // leave it unset.
        request.setUseLocalOnError(false)
        APWSManager.doRequest(request)
    }
}
