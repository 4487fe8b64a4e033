/*
 * Starts one authenticated GET of the cellar endpoint per subscription, asking for the page given
 * at construction; CellarCallListener receives the reply and drives the emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WinePagingEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class CellarSubscriber(internal val apiManager: ApiManagerImpl, private val page: Int) : ObservableOnSubscribe<WinePagingEntity> {

    override fun subscribe(emitter: ObservableEmitter<WinePagingEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_CELLAR)
        request.addGetParam("page", page)
        // The listener reaches the Gson instance and the unauthorized check through this owner's
        // apiManager.
        request.setOnAPWSCallListener(CellarCallListener(this, emitter))
        request.setSendUserToken(true)
        // Of the subscribers here, only this one sets useLocalOnError to false.
        request.setUseLocalOnError(false)
        APWSManager.doRequest(request)
    }

}
