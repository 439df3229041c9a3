/*
 * Yields all Conversation entities via the unfiltered DAO all() query; the transaction argument is
 * never used here.
 */
package database.models

import org.jetbrains.exposed.sql.SizedIterable
import org.jetbrains.exposed.sql.Transaction

internal object ConversationsWriteToConversationConversationIdClosure1x2x1x1: Function1<Transaction, SizedIterable<Conversation>> {
    override fun invoke(transaction: Transaction): SizedIterable<Conversation> =
        Conversation.all()
}
