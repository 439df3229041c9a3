/*
 * Returns one page of message ids from the Conversations and Messages join, keeping only rows
 * whose conversation id is zero.
 */
package database.models

import org.jetbrains.exposed.sql.ResultRow
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.select

internal class ConversationsGetMessagesFromConversationBetweenClosure3(
    private val numberOfMessages: Int,
    private val offset: Int
): Function1<Transaction, List<Int>> {
    /**
     * No orderBy comes before limit, so the page is cut in database order; only those rows are
     * then sorted by ascending message number.
     */
    override fun invoke(transaction: Transaction): List<Int> =
        Conversations.leftJoin(Messages).select { Conversations.id eq 0 }
            .limit(numberOfMessages, offset)
            .sortedWith(RowMessageNumberComparator<ResultRow>())
            .map { it[Conversations.messageId] }
}
