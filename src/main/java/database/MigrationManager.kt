package database

import database.models.DatabaseVersion
import database.models.DatabaseVersions
import database.models.EventTypes
import database.models.MineConnectSetting
import database.models.MineConnectSettingType
import java.util.logging.Level
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import unnamed.MineConnectServer

/**
 * Brings the stored schema version up to the number of entries in migrationFunctions by running
 * each pending step in order.
 */
class MigrationManager(val database: Database) {

    // Index i migrates the schema from version i to version i + 1
    private val migrationFunctions = listOf(::mTo1, ::mTo2, ::mTo3, ::mTo4, ::mTo5)

    /**
     * Set to true only when no version row exists, before the recursive run, so mTo2 can tell a
     * fresh database from an existing one.
     */
    private var isFirstStart = false

    private fun mTo1() {
        transaction {
            EventTypes.new(0) { name = "PlayerDeathEvent" }
            EventTypes.new(1) { name = "PlayerJoinEvent"  }
            EventTypes.new(2) { name = "PlayerQuitEvent"  }
        }
    }

    // Only existing databases need the column added
    private fun mTo2() {
        if (!isFirstStart) {
            transaction {
                val conn = TransactionManager.current().connection
                val s = conn.createStatement()
                val q = "ALTER TABLE user ADD authToken varchar(100) NULL;"
                s.execute(q)
            }
        }
    }

    private fun mTo3() {
        transaction {
            MineConnectSetting.new(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED.code) { name = "ChatOnlyForMojangUsers" }
        }
    }

    private fun mTo4() {
        transaction {
            EventTypes.new(4) { name = "ServerStartEvent" }
            EventTypes.new(5) { name = "ServerShutdownEvent" }
        }
    }

    private fun mTo5() {
        transaction {
            MineConnectSetting.new(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED.code) { name = "AppClipsEnabled"; isEnabled = true }
        }
    }

    fun migrateIfNecessary() {
        MineConnectServer.logger.log(Level.INFO, "Migrating database")
        // A null result means no row with id 1 exists yet, which is treated as a first start.
        val version = transaction { DatabaseVersions.findById(1)?.version }
        if (version != null) {
            MineConnectServer.logger.log(Level.INFO, "Current version is $version")

            var currentVersion = version
            // Example: a stored version of 3 runs mTo4 and mTo5, storing 4 and then 5; at 5,
            // getOrNull returns null and the loop stops. A negative version also returns null, so
            // nothing runs.
            while (migrationFunctions.getOrNull(currentVersion) != null) {
                // The new version is stored only after the step returns, so if a step throws, the
                // stored version stays at the last completed step.
                migrationFunctions[currentVersion]()
                MineConnectServer.logger.log(Level.INFO, "Migrated $currentVersion")
                set(++currentVersion)
            }
        } else {
            isFirstStart = true
            MineConnectServer.logger.log(Level.INFO, "First start - creating version")
            // The version row starts at 0, so the recursive call runs all five steps.
            transaction { DatabaseVersions.new { this.version = 0 } }

            // Run again, now starting from version 0
            migrateIfNecessary()
        }
        MineConnectServer.logger.log(Level.INFO, "End migrating database")
    }

    private fun set(version: Int) {
        // The update has no filter, so every row in the table gets the new version.
        transaction { DatabaseVersion.update { it[this.version] = version } }
    }
}
