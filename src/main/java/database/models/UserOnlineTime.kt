/*
 * Maps one row of the user_online_time table to an Exposed entity whose properties read and write
 * the UserOnlineTimes columns.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class UserOnlineTime(id: EntityID<Int>) : IntEntity(id) {
    companion object : IntEntityClass<UserOnlineTime>(UserOnlineTimes)

    var userid by UserOnlineTimes.userId
    var joinDate by UserOnlineTimes.joinDate
    var leftDate by UserOnlineTimes.leftDate
}
