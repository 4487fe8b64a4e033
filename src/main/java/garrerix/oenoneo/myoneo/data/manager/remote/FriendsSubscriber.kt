/*
 * Requests one page of the user's friends: an authenticated GET with the page number as a query
 * parameter, answered through FriendsCallListener. A new request is sent on every subscription.
 */
package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.UserEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FriendsSubscriber internal constructor(internal val apiManager: ApiManagerImpl, private val page: Int) : ObservableOnSubscribe<List<UserEntity>> {

    override fun subscribe(emitter: ObservableEmitter<List<UserEntity>>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_FRIENDS)
        request.addGetParam("page", page)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(FriendsCallListener(this, emitter))
        APWSManager.doRequest(request)
    }

}
