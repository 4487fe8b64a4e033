/*
 * Fetches the store list with a plain GET on each subscription; of the subscribers here, only this
 * one sets neither a user token nor any parameter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.StoreEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class StoresSubscriber(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<List<StoreEntity>> {

    override fun subscribe(emitter: ObservableEmitter<List<StoreEntity>>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_STORES)
        request.setOnAPWSCallListener(StoresCallListener(this, emitter))
        APWSManager.doRequest(request)
    }

}
