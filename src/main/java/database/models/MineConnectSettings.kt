/*
 * Stores on/off flags for MineConnect setting types, keyed by type.code. Reads go through the
 * MineConnectSetting entity and writes use a direct table update, each in its own transaction.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update

object MineConnectSettings: IntIdTable("mineconnect_setting") {
    var name = varchar("name", length = 50)
    val isEnabled = bool("isEnabled").default(defaultValue = false)

    fun isEnabled(type: MineConnectSettingType): Boolean {
        return transaction {
            val setting = MineConnectSetting.findById(type.code)
            // A setting without a stored row counts as enabled
            return@transaction setting?.isEnabled ?: true
        }
    }

    fun setBooleanForType(type: MineConnectSettingType, isEnabled: Boolean) {
        transaction {
            // Changes only an existing row whose id equals type.code and inserts nothing, so a
            // type with no row still reads as enabled.
            MineConnectSettings.update(
                where = { MineConnectSettings.id eq type.code }
            ) {
                it[MineConnectSettings.isEnabled] = isEnabled
            }
        }
    }
}
