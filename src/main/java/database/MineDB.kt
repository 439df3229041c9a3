/*
 * Sets up the plugin's SQLite store on start: it creates the data folder and the database file if
 * needed, connects through Exposed with the SQLite JDBC driver, and makes later transactions
 * serializable. It then creates any missing tables and hands the connection to MigrationManager.
 * Call init before other code opens transactions, because the tables and migrations must exist
 * first.
 */
package database

import database.models.Conversations
import database.models.DatabaseVersion
import database.models.EventType
import database.models.Events
import database.models.Messages
import database.models.MineConnectSettings
import database.models.PushNotificationBooleanSettings
import database.models.PushNotificationSettings
import database.models.Registrations
import database.models.UserOnlineTimes
import database.models.Users
import java.io.File
import java.sql.Connection
import org.jetbrains.exposed.sql.Database
import org.jetbrains.exposed.sql.SchemaUtils
import org.jetbrains.exposed.sql.transactions.TransactionManager
import org.jetbrains.exposed.sql.transactions.transaction
import unnamed.MineConnectServerPlugin

object MineDB {
    fun init() {
        File(MineConnectServerPlugin.shared?.dataFolder?.path.orEmpty()).mkdirs()
        // createNewFile does nothing when the file already exists, so restarts keep the stored
        // data.
        File("${MineConnectServerPlugin.shared?.dataFolder?.path.orEmpty()}/mineconnect.db").createNewFile()
        val database = Database.connect(
            url = "jdbc:sqlite:${MineConnectServerPlugin.shared?.dataFolder?.path.orEmpty()}/mineconnect.db",
            driver = "org.sqlite.JDBC"
        )
        // This default covers every transaction opened after this line, including the table
        // creation below.
        TransactionManager.manager.defaultIsolationLevel =
            Connection.TRANSACTION_SERIALIZABLE
        transaction {
            // SchemaUtils.create only adds tables that are not there yet, so it can run on every
            // start; changes to existing tables are left to the migration step.
            SchemaUtils.create(
                EventType,
                Events,
                Messages,
                Registrations,
                Users,
                DatabaseVersion,
                MineConnectSettings,
                PushNotificationSettings,
                PushNotificationBooleanSettings,
                Conversations,
                UserOnlineTimes
            )
        }
        // Runs after table creation so the version table exists when the migration manager reads
        // it.
        MigrationManager(database).migrateIfNecessary()
    }
}
