/*
 * Loads the Message entities whose ids are in the list held by a shared AtomicReference; the list
 * must be set before invoke runs, or the !! throws.
 */
package database.models

import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.exposed.dao.EntityID
import org.jetbrains.exposed.sql.Transaction

internal class ConversationsGetMessagesFromConversationBetweenClosure4(
    private val messageIds: AtomicReference<List<Int>?>
): Function1<Transaction, List<Message>> {
    override fun invoke(transaction: Transaction): List<Message> =
        Message.find { Messages.id inList messageIds.get()!!.map { EntityID(it, Messages) } }.toList()
}
