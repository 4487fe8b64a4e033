package garrerix.oenoneo.myoneo.data.manager.remote

import garrerix.oenoneo.myoneo.data.entity.NotificationsEntity

import com.milerix.manager.ws.APWSManager
import com.milerix.manager.ws.wsrequest.APWSStringRequest

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class HasNotificationsSubscriber constructor(internal val apiManager: ApiManagerImpl) : ObservableOnSubscribe<NotificationsEntity> {

    /**
     * Builds an authenticated GET on the notifications endpoint; NotificationsListener receives
     * this subscriber and the emitter and decides what the stream emits.
     */
    override fun subscribe(emitter: ObservableEmitter<NotificationsEntity>) {
        val request = APWSStringRequest(APWSManager.HttpMethod.GET, apiManager.WS_NOTIFICATION)
        request.setSendUserToken(true)
        request.setOnAPWSCallListener(NotificationsListener(this, emitter))
        APWSManager.doRequest(request)
    }
}
