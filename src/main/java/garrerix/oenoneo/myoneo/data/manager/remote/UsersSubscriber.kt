/*
 * Each subscription sends a parameterless GET to apiManager.WS_USERS and lets UsersListener emit
 * the result.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class UsersSubscriber(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<List<UserEntity>> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<List<UserEntity>>) {
        // This is the only subscriber here that never calls setSendUserToken(true), so the request
        // keeps its default for the token.
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_USERS)
        request.setOnAPWSCallListener(UsersListener(this, emitter))
        APWSManager.doRequest(request)
    }
}
