/*
 * Table "version" holding a schema version number that defaults to 0.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.Column

object DatabaseVersion: IntIdTable("version") {
    var version: Column<Int> = integer("version").default(0)
}
