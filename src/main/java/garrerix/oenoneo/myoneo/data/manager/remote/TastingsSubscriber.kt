/*
 * Each subscription builds and fires a new GET to apiManager.WS_TASTING that carries the user
 * token. This class only builds the request and never signals the emitter itself.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * Emits one page of tastings. The optional id narrows the query, and results reach the emitter
 * only through TastingsCallListener.
 */
internal class TastingsSubscriber(internal val apiManager: ApiManagerImpl, private val page: Int, private val id:Int?) : ObservableOnSubscribe<WinePagingEntity> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_TASTING)
        // The page is sent as text, so page 3 becomes page=3.
        request.addGetParam("page", page.toString())
        // A null id adds no id parameter, and only page is sent.
        if (id!=null)
            request.addGetParam("id", id)

        request.setSendUserToken(true)
        request.setOnAPWSCallListener(TastingsCallListener(this, emitter))
        // Only this subscriber and WishesSubscriber call setUseLocalOnError(false) here.
        request.setUseLocalOnError(false)
        APWSManager.doRequest(request)
    }
}
