/*
 * Each subscription sends a GET to apiManager.WS_FRIENDS_VALIDATED with the user token and no
 * parameters. ValidatedFriendsListener parses the array reply and drives every signal on the
 * emitter.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity
import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class ValidatedFriendsSubscriber(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<List<UserEntity>> {

    @Throws(Exception::class)
    override fun subscribe(emitter: ObservableEmitter<List<UserEntity>>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_FRIENDS_VALIDATED)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(ValidatedFriendsListener(this, emitter))
        APWSManager.doRequest(request)
    }
}
