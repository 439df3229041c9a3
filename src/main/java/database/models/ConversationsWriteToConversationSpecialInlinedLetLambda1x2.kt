package database.models

import java.util.concurrent.atomic.AtomicReference

// Fills a new conversation entry; the sender is stored as user B, the receiver as user A.
internal class ConversationsWriteToConversationSpecialInlinedLetLambda1x2(
    private val conversationId: Int,
    private val messageNumber: Int,
    private val userFromId: Int,
    private val userToId: Int?,
    private val outer: WriteToConversationBlock,
    private val conversationToReturn: AtomicReference<Conversation?>
): Function1<Conversation, Unit> {
    /**
     * All five fields are set on each new entry, so none keeps a default.
     */
    override fun invoke(conversation: Conversation) {
        conversation.conversationId = conversationId
        conversation.messageNumber = messageNumber
        // The message id comes from the enclosing block, not from a constructor value.
        conversation.messageId = outer.messageId
        // userToId may be null, and then userAId is stored as null.
        conversation.userAId = userToId
        conversation.userBId = userFromId
    }
}
