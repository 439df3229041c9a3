/*
 * DAO entity for one MineConnectSettings row, holding a setting's name and whether it is enabled.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class MineConnectSetting(id: EntityID<Int>):IntEntity(id) {
    var name by MineConnectSettings.name
    var isEnabled by MineConnectSettings.isEnabled
    companion object:IntEntityClass<MineConnectSetting>(MineConnectSettings)
}
