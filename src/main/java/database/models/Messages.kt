/*
 * Maps the Message table of user messages and inserts or loads them through the Message entity,
 * each call in its own transaction.
 */
package database.models

import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.transactions.transaction

object Messages:IntIdTable("Message"){
    val userIdFrom = integer("fromUser").references(Users.id)
    /**
     * Null means the message has no single recipient user.
     */
    val userIdTo = integer("toUser").references(Users.id).nullable()
    val message = text("message")
    val creationDate = long("creationDate")

    /**
     * Stamps the row with the current epoch milliseconds and returns the generated id.
     */
    fun add(userIdFrom:Int,userIdTo:Int?,message:String):Int{
        val messageId = transaction {
            Message.new{
                this.userIdFrom = userIdFrom
                this.userIdTo = userIdTo
                this.message = message
                this.creationDate = System.currentTimeMillis()
            }.id.value
        }
        return messageId
    }

    fun getMessageBy(id: Int):Message?{
        return transaction {
            Message.findById(id)
        }
    }
}
