/*
 * Tests Conversations and Registrations directly against a database in a fresh temporary folder,
 * without the host server. BeforeAll gives MineConnectServerPlugin.shared a plug-in initialised
 * with that folder and then calls MineDB.init. The helpers store each message with Messages.add
 * and put its id into a conversation with writeToConversation. The database lasts for the whole
 * class, so each test uses its own names.
 */
package database.models

import database.MineDB
import java.nio.file.Files
import java.util.logging.Logger
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import unnamed.MineConnectServerPlugin

class ConversationsTest {
    companion object {
        @JvmStatic
        @BeforeAll
        fun database() {
            MineConnectServerPlugin.shared = MineConnectServerPlugin().apply {
                init(null, Logger.getGlobal(), Files.createTempDirectory("mineconnect").toFile())
            }
            MineDB.init()
        }

        /**
         * !! fails the test if create stored no row for the name.
         */
        fun user(name: String): Int {
            Users.create(name)
            return Users.getIdOf(name)!!
        }

        /**
         * The message row is written first so that its id can go into the conversation. Returns
         * the conversation id.
         */
        fun write(from: Int, to: Int?, text: String) = Conversations.writeToConversation(Messages.add(from, to, text), from, to)

        fun texts(conversations: List<Conversation>) = conversations.map { Messages.getMessageBy(it.messageId)!!.message }
    }

    @Test
    fun `every sender writes to the global conversation 0 and the newest message comes first`() {
        val anna = user("anna")
        val ben = user("ben")
        // Global messages always go to conversation 0, whoever sends them.
        assertEquals(0, write(anna, null, "hello"))
        assertEquals(0, write(ben, null, "hi anna"))
        assertEquals(listOf("hi anna"), texts(Conversations.getConversationWithMessages(0, 1, 0)))
        // Global rows do not make a private conversation between their senders.
        assertNull(Conversations.getIdOfConversationBetween(anna, ben))
    }

    @Test
    fun `one private conversation per pair whichever way the message goes`() {
        val carl = user("carl")
        val dora = user("dora")
        val emil = user("emil")
        val id = write(carl, dora, "hey dora")
        assertNotEquals(0, id)
        // The reply reuses the id because the pair lookup matches both orders of the users.
        assertEquals(id, write(dora, carl, "hey carl"))
        assertEquals(id, Conversations.getIdOfConversationBetween(dora, carl))
        val other = write(carl, emil, "hey emil")
        assertNotEquals(id, other)
        // getConversationIds is distinct and sorted ascending, so this also expects the first
        // conversation's id to be the smaller.
        assertEquals(listOf(id, other), Conversations.getConversationIds(carl))
        assertEquals(listOf(id), Conversations.getConversationIds(dora))

        val latest = Conversations.getConversationWithMessages(id, 1, 0).single()
        // dora wrote the newest entry, yet it is expected with carl as userAId and dora as
        // userBId.
        assertEquals(dora, latest.userBId)
        assertEquals(carl, latest.userAId)
    }

    @Test
    fun `messages are numbered and read as a window from the newest with an offset`() {
        val fred = user("fred")
        val gina = user("gina")
        val id = (1..5).map { write(fred, gina, "m$it") }.last()
        val window = Conversations.getConversationWithMessages(id, 2, 1)
        // m1 to m5 have numbers 0 to 4. Newest first, skipping 1 and taking 2 gives 3 and 2 (m4,
        // m3), which are re-sorted ascending to 2 and 3, that is m3 and m4.
        assertEquals(listOf(2, 3), window.map { it.messageNumber })
        assertEquals(listOf("m3", "m4"), texts(window))

        // Deleting removes every row of the conversation, so gina then has no conversations left.
        Conversations.delete(id)
        assertEquals(emptyList<Conversation>(), Conversations.getConversationWithMessages(id, 5, 0))
        assertEquals(emptyList<Int>(), Conversations.getConversationIds(gina))
    }

    @Test
    fun `registrations are processed in order of arrival`() {
        Registrations.add("hugo", "token-h")
        Registrations.add("ida", "token-i")
        assertEquals(2, Registrations.count())
        // next returns the oldest remaining registration; after both are deleted it returns null.
        assertEquals("hugo", Registrations.next()?.username)
        Registrations.delete("hugo")
        assertEquals("token-i", Registrations.next()?.authToken)
        Registrations.delete("ida")
        assertEquals(0, Registrations.count())
        assertNull(Registrations.next())
    }
}
