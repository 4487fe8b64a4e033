/*
 * Each subscription fires a GET to apiManager.WS_FRIENDS with the user id appended as a path
 * segment and the user token attached. UserListListener does the parsing and all signalling.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UserListSubscriber(internal val apiManager: ApiManagerImpl, private val idUser: Int) : ObservableOnSubscribe<UserEntity> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<UserEntity>) {
        // For idUser 42 the path is WS_FRIENDS followed by "/42".
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_FRIENDS + "/" + idUser)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(UserListListener(this, emitter))
        APWSManager.doRequest(request)

    }
}
