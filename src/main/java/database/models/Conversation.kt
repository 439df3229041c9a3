/*
 * Maps one Conversations row to an entity: two user ids, a message id, a message number and a
 * conversation id, each read or written through its column.
 */
package database.models

import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.dao.IntEntity
import org.jetbrains.exposed.dao.IntEntityClass

class Conversation(id: EntityID<Int>): IntEntity(id) {
    var userAId by Conversations.userAId
    var userBId by Conversations.userBId
    var messageId by Conversations.messageId
    var messageNumber by Conversations.messageNumber
    var conversationId by Conversations.conversationId
    companion object: IntEntityClass<Conversation>(Conversations)
}
