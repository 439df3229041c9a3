/*
 * Maps a PushNotificationBooleanSettings row to an entity whose userId, type and isEnabled
 * properties read and write those columns; the companion object finds and creates rows.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class PushNotificationBooleanSetting(id: EntityID<Int>): IntEntity(id) {
    companion object : IntEntityClass<PushNotificationBooleanSetting>(PushNotificationBooleanSettings)

    var userId by PushNotificationBooleanSettings.userId
    var type by PushNotificationBooleanSettings.type
    var isEnabled by PushNotificationBooleanSettings.isEnabled
}
