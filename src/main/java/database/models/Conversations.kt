package database.models

import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.exposed.dao.IntIdTable
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.deleteWhere
import org.jetbrains.exposed.sql.or
import org.jetbrains.exposed.sql.transactions.transaction

/**
 * Each row puts one message into a conversation. The global chat is conversation 0,
 * every pair of users has one private conversation.
 */
object Conversations : IntIdTable("conversation") {
    val userAId = integer("userAId").references(Users.id).nullable()
    val userBId = integer("userBId").references(Users.id).nullable()
    val messageId = integer("messageId").references(Messages.id)
    val messageNumber = integer("messageNumber")
    val conversationId = integer("conversationId")

    /** Adds the message to the global chat, or to the private conversation when [toUserId] is set; returns the conversation's id. */
    fun writeToConversation(messageId: Int, fromUserId: Int, toUserId: Int?): Int = transaction {
        val block = WriteToConversationBlock(messageId)
        val conversationId = if (toUserId == null) 0 else getIdOfConversationBetween(fromUserId, toUserId)
            ?: ((ConversationsWriteToConversationConversationIdClosure1x2x1x1(this).maxOfOrNull { it.conversationId } ?: 0) + 1)
        val latest = ConversationsWriteToConversationLatestMesssageIdClosure1x1(this)
            .filter { it.conversationId == conversationId }
            .sortedWith(ConversationsWriteToConversationSpecialInlinedSortedByClosure1x1())
            .lastOrNull()
        val messageNumber = (latest?.messageNumber ?: -1) + 1
        Conversation.new(ConversationsWriteToConversationSpecialInlinedLetLambda1x2(
            conversationId, messageNumber, fromUserId, toUserId, block, AtomicReference()))
        conversationId
    }

    /** The newest [numberOfMessages] entries of the conversation after skipping [offset] newer ones, oldest first. */
    fun getConversationWithMessages(conversationId: Int, numberOfMessages: Int, offset: Int): List<Conversation> = transaction {
        Conversation.find { Conversations.conversationId eq conversationId }
            .orderBy(messageNumber to SortOrder.DESC)
            .limit(numberOfMessages, offset)
            .sortedWith(ConversationsWriteToConversationSpecialInlinedSortedByClosure1x1())
    }

    fun getConversationIds(userId: Int): List<Int>? = transaction {
        Conversation.find { (userAId eq userId) or (userBId eq userId) }.map { it.conversationId }.distinct().sorted()
    }

    fun delete(conversationId: Int) {
        transaction {
            deleteWhere { Conversations.conversationId eq conversationId }
        }
    }

    fun getIdOfConversationBetween(userIdA: Int, userIdB: Int): Int? = transaction {
        Conversation.find {
            ((userAId eq userIdA) and (userBId eq userIdB)) or ((userAId eq userIdB) and (userBId eq userIdA))
        }.firstOrNull()?.conversationId
    }
}
