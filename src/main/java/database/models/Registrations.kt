/*
 * Keeps registrations in a database table until they are removed. add stamps each row with the
 * current time, and next returns the oldest row without removing it. The same row therefore keeps
 * coming back from next until delete removes every row with that username.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Queue of registrations waiting for the Mojang check, oldest first.
 */
object Registrations : IntIdTable("registration") {
    val username = varchar("username", length = 100)
    val authToken = text("authToken")
    val pushToken = text("pushToken").nullable()
    val pushTokenIOS = text("pushTokenIOS").nullable()
    val timestamp = long("timestamp")

    fun add(username: String, authToken: String) {
        transaction {
            Registration.new {
                this.username = username
                this.authToken = authToken
                this.timestamp = System.currentTimeMillis()
            }
        }
    }

    fun count(): Int = transaction { Registration.all().count() }

    fun next(): Registration? = transaction {
        // Rows added in the same millisecond share a timestamp, so the auto-increment id breaks
        // the tie and keeps insertion order.
        Registration.all().orderBy(timestamp to SortOrder.ASC, id to SortOrder.ASC).limit(1).firstOrNull()
    }

    fun delete(username: String) {
        transaction {
            deleteWhere { Registrations.username eq username }
        }
    }
}
