/*
 * Asks the API manager whether notifications exist and maps the emitted answer into a
 * notifications model with the notification mapper.
 */
package garrerix.oenoneo.myoneo.data.repository

import garrerix.oenoneo.myoneo.data.entity.mapper.NotificationMapper
import garrerix.oenoneo.myoneo.data.manager.remote.ApiManager
import garrerix.oenoneo.myoneo.presentation.model.NotificationsModel

import io.reactivex.Observable

class NotificationRepository(val apiManager: ApiManager,
                             val mapper: NotificationMapper){

    fun getNotification(): Observable<NotificationsModel>{
        return  apiManager.hasNotifications().map { mapper.transform(it) }
    }
}
