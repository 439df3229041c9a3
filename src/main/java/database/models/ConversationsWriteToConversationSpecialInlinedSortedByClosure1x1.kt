/*
 * Orders Conversation entities by ascending message number; any argument that is not a
 * Conversation fails the cast.
 */
package database.models

class ConversationsWriteToConversationSpecialInlinedSortedByClosure1x1<T>: Comparator<T> {
    override fun compare(a: T, b: T): Int =
        compareValues((a as Conversation).messageNumber, (b as Conversation).messageNumber)
}
