/*
 * Maps the event table, where each row has a type id, free text, a user id and a timestamp. Each
 * lookup or insert runs in its own transaction. Rows are created through add and read back through
 * the Event entity, either by id or as a page of recent rows.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.SqlExpressionBuilder.eq
import org.jetbrains.exposed.sql.SqlExpressionBuilder.less
import org.jetbrains.exposed.sql.transactions.transaction
import org.joda.time.DateTime

object Events:IntIdTable("event"){
    val typeId = integer("type_id").references(EventType.id)
    val text = text("text")
    val userId = integer("userId").references(Users.id)
    val timestamp = datetime("timestamp")

    fun getEvent(id:Int):Event?{
        return transaction {
            Event.findById(id)
        }
    }

    fun add(name:String, text:String, userId:Int):Int{
        return transaction {
            // first() throws when no event type has this name, so no row is inserted and the
            // transaction fails.
            val eventTypeId = EventTypes.find { EventType.name eq name }.first().id.value
            val event:Event = Event.new{
                typeId = eventTypeId
                this.text = text
                this.userId = userId
                timestamp = DateTime.now()
            }
            event.id.value
        }
    }

    fun getStringToSendFrom(id: Int):String?{
        return transaction {
            Event.findById(id)?.stringToSend()
        }
    }

    fun stringToSend():String{
        return "$typeId,$timestamp,$text,"
    }

    /**
     * dateTime is epoch milliseconds; the result is at most numberOfEvents rows strictly earlier
     * than that instant, newest first, starting at offset 0.
     */
    fun getEventsBeforeDate(numberOfEvents:Int, dateTime:Long):List<Event>?{
        return transaction {
            Event.find { timestamp less DateTime(dateTime) }.orderBy(timestamp to SortOrder.DESC).limit(numberOfEvents, 0).toList()
        }
    }
}
