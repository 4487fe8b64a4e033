/*
 * Each subscription sends a GET to apiManager.WS_WINES for one wine id, with the user token
 * attached. WineListener turns the reply into signals.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.WineEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class WineSubscriber(internal val apiManager: ApiManagerImpl, private val id: Int, private val hideUserProfile: Boolean?) : ObservableOnSubscribe<WineEntity> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<WineEntity>) {

        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_WINES)
        request.addGetParam("id", id)
        // Because the Boolean is nullable, null leaves hide_user_profile out of the request, while
        // true or false is sent as given.
        if (hideUserProfile != null)
            request.addGetParam("hide_user_profile", hideUserProfile)
        request.setOnAPWSCallListener(WineListener(this,emitter))
        request.setSendUserToken(true)
        APWSManager.doRequest(request)
    }
}
