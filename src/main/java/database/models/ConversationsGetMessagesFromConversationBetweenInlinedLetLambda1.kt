/*
 * Pages through the messages exchanged between two users. It matches Conversations rows with the
 * two ids in either order and takes the newest first by message number. It then applies limit and
 * offset, re-sorts the page ascending and returns its message ids.
 */
package database.models

import java.util.concurrent.atomic.AtomicReference
import org.jetbrains.exposed.sql.ResultRow
import org.jetbrains.exposed.sql.SortOrder
import org.jetbrains.exposed.sql.Transaction
import org.jetbrains.exposed.sql.and
import org.jetbrains.exposed.sql.or
import org.jetbrains.exposed.sql.select

// Captures the caller's state; only the user ids and the paging values are read here.
internal class ConversationsGetMessagesFromConversationBetweenInlinedLetLambda1(
    private val userIdB: Int,
    private val userIdA: Int,
    private val userIdBInlined: Int?,
    private val messageIds: AtomicReference<List<Int>?>,
    private val numberOfMessages: Int,
    private val offset: Int
): Function1<Transaction, List<Int>> {
    /**
     * Example: with message numbers 1 to 10, numberOfMessages 3 and offset 0, the query takes 10,
     * 9 and 8, and the ids come back in the order 8, 9, 10.
     */
    override fun invoke(transaction: Transaction): List<Int> =
        Conversations.leftJoin(Messages).select {
            ((Conversations.userAId eq userIdA) and (Conversations.userBId eq userIdB)) or
                    ((Conversations.userAId eq userIdB) and (Conversations.userBId eq userIdA)) }
            .orderBy(Conversations.messageNumber to SortOrder.DESC)
            .limit(numberOfMessages, offset)
            .sortedWith(RowMessageNumberComparator<ResultRow>())
            .map { it[Conversations.messageId] }
}
