package database.models

// The message that Conversations.writeToConversation adds to a conversation.
internal class WriteToConversationBlock(val messageId: Int)
