/*
 * Entity over event_type rows, so an event type's name can be looked up or changed by its id.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class EventTypes(id: EntityID<Int>): IntEntity(id) {
    var name by EventType.name
    companion object: IntEntityClass<EventTypes>(EventType)
}
