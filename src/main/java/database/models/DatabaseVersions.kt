/*
 * Entity over rows of the version table, so a stored schema version can be read or changed by row
 * id inside a transaction.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class DatabaseVersions(id: EntityID<Int>): IntEntity(id) {
    var version by DatabaseVersion.version
    companion object: IntEntityClass<DatabaseVersions>(DatabaseVersion)
}
