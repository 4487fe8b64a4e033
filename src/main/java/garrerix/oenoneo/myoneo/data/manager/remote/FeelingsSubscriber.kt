/*
 * On each subscription sends an authenticated GET to the feelings endpoint with no parameters and
 * lets FeelingsCallListener report the result. The listener gets this object so it can reach the
 * shared apiManager.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.FeelingEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FeelingsSubscriber internal constructor(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<ArrayList<FeelingEntity>> {

    override fun subscribe(emitter: ObservableEmitter<ArrayList<FeelingEntity>>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_FEELINGS)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(FeelingsCallListener(this, emitter))
        APWSManager.doRequest(request)
    }

}
