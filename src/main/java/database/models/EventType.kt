/*
 * Table event_type storing each event type's name, up to 100 characters.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.Column

object EventType : IntIdTable("event_type") {
    val name: Column<String> = varchar("name", 100)
}
