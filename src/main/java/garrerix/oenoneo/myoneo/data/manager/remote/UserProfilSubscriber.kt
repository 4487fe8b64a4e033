/*
 * Each subscription sends a GET to apiManager.WS_PROFIL with the user token and no parameters.
 * UserProfilListener gets the emitter, so every value, error or completion comes from that
 * listener.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UserProfilSubscriber(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<UserEntity> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<UserEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_PROFIL)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(UserProfilListener(this, emitter))
        APWSManager.doRequest(request)
    }
}
