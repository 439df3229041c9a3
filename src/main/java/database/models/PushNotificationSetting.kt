/*
 * Maps rows of PushNotificationSettings to DAO entities keyed by an integer id. The companion
 * finds and creates instances, and each property reads and writes its column.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class PushNotificationSetting(
    id: EntityID<Int>,
) : IntEntity(id) {
    companion object : IntEntityClass<PushNotificationSetting>(
        PushNotificationSettings
    )

    var userId by PushNotificationSettings.userId
    var type by PushNotificationSettings.type
    var userToEnabledId by PushNotificationSettings.userToEnableId
    var enabled by PushNotificationSettings.enabled
}
