package database.models

import org.jetbrains.exposed.sql.ResultRow

class ConversationsGetMessagesFromConversationBetweenInlinedLetLambda1x1<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as ResultRow)[Conversations.messageNumber], (b as ResultRow)[Conversations.messageNumber])
}
