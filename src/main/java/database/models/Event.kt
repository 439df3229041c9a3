/*
 * Entity for Events rows; stringToSend turns one event into a comma-separated line of type id,
 * time and text.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass
import org.joda.time.DateTime

class Event(id: EntityID<Int>): IntEntity(id) {
    var typeId by Events.typeId
    var text by Events.text
    var userId by Events.userId
    var timestamp: DateTime by Events.timestamp

    /**
     * The time is epoch milliseconds; for example, type 2 at 1000 ms with text "hi" gives
     * "2,1000,hi".
     */
    fun stringToSend(): String = "$typeId,${timestamp.toDate().time},$text"

    companion object: IntEntityClass<Event>(Events)
}
