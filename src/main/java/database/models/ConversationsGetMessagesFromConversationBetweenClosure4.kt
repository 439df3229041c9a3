package database.models

import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.exposed.sql.Transaction

internal class ConversationsGetMessagesFromConversationBetweenClosure4(
    private val messageIds: AtomicReference<List<Int>?>
): Function1<Transaction, List<Message>> {
    override fun invoke(transaction: Transaction): List<Message> =
        Message.find { Messages.id.inListIds(messageIds.get()!!) }.toList()
}
