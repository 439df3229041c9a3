/*
 * Builds a stateless Exposed condition that matches only Conversations rows whose id equals zero.
 */
package database.models

import org.jetbrains.exposed.sql.Op
import org.jetbrains.exposed.sql.SqlExpressionBuilder

internal object ConversationsGetMessagesFromConversationBetweenClosure2: Function1<SqlExpressionBuilder, Op<Boolean>> {
    override fun invoke(find: SqlExpressionBuilder): Op<Boolean> {
        return with(find) { Conversations.id eq 0 }
    }
}
