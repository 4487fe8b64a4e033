/*
 * Copies the wine and friend notification flags of a NotificationsEntity into a
 * NotificationsModel.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.NotificationsEntity
import garrerix.oenoneo.myoneo.presentation.model.NotificationsModel

class NotificationMapper {

fun transform(entity: NotificationsEntity):NotificationsModel{
    return NotificationsModel(entity.hasWineNotif, entity.hasFriendNotif)
}

}
