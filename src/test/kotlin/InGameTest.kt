/*
 * Drives the running plug-in with Host console lines and App clients, then checks the database,
 * the server log and what the apps receive. All tests share one server and database, so users and
 * events persist between tests and each test uses its own player names. The method orderer runs
 * the Order(1) enable test first and the Order(Int.MAX_VALUE) stop test last, with the unordered
 * tests in between. The events and lastMessage helpers read the stored results back.
 */
import database.models.Conversations
import database.models.Event
import database.models.Events
import database.models.Messages
import database.models.Users
import eventListeners.ChatListener
import java.io.File
import java.net.ConnectException
import java.net.Socket
import org.bukkit.entity.Player
import org.bukkit.event.player.AsyncPlayerChatEvent
import org.jetbrains.exposed.sql.transactions.transaction
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder
import org.junit.jupiter.api.assertThrows

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class InGameTest {
    /**
     * Fails through !! if the user does not exist. Each event becomes "typeId:text", and
     * assertions compare whole lists, so they depend on the order this query returns.
     */
    private fun events(name: String): List<String> = transaction {
        Event.find { Events.userId eq Users.getIdOf(name)!! }.map { "${it.typeId}:${it.text}" }
    }

    /**
     * A window of one message at offset 0 is the highest messageNumber, which is the newest entry.
     * single() throws if the conversation has no entries.
     */
    private fun lastMessage(conversationId: Int) =
        Messages.getMessageBy(Conversations.getConversationWithMessages(conversationId, 1, 0).single().messageId)!!.message

    @Test
    @Order(1)
    fun `enable creates the database and opens port 4711`() {
        // Any console line would do here, because the first call is what starts the plug-in. The
        // database file and the port are checked only after it.
        Host.console("say starting")
        assertTrue(File("plugins/MineConnect/mineconnect.db").isFile)
        Socket("localhost", 4711).close()
        // Matched with endsWith, so whatever the log writes before the thread tag does not matter.
        assertTrue(Host.log().any { it.endsWith("[Server thread/INFO]: Started MineConnectServer") })
    }

    @Test
    fun `a player who joins for the first time is created, marked online and announced to the apps`() {
        // zoe's app is connected before anna joins, so it receives the broadcasts. text(105) skips
        // other opcodes until a 105 arrives, and only the part after the comma is checked.
        App.of("zoe").use {
            assertTrue(Host.console("join anna"))
            assertTrue(it.text(105).endsWith(",anna joined the game"))
            assertTrue(it.text(112).startsWith("anna,"))
        }
        val anna = Users.getUserBy("anna")!!
        assertTrue(anna.online)
        assertNotNull(anna.lastJoin)
        assertEquals(listOf("1:anna joined the game"), events("anna"))
    }

    @Test
    fun `quitting and dying are stored as events`() {
        Host.console("join bert")
        // Everything after the player name is taken as the death text. The expected list fixes the
        // type id stored for join, death and quit.
        Host.console("die bert bert fell from a high place")
        Host.console("quit bert")
        assertEquals(listOf("1:bert joined the game", "0:bert fell from a high place", "2:bert left the game"), events("bert"))
        assertFalse(Users.getUserBy("bert")!!.online)
    }

    @Test
    fun `chat goes to the global conversation and the apps`() {
        App.of("carl").use {
            Host.console("chat carl hello everyone")
            assertTrue(it.text(114).contains("hello everyone"))
        }
        // A minimal Player is enough because the listener is called directly with an event that is
        // already cancelled.
        val carl = object : Player {
            override fun getName() = "carl"
            override fun sendMessage(message: String) {}
        }
        ChatListener().wroteMessage(AsyncPlayerChatEvent(carl, "cancelled by a mute").apply { isCancelled = true })
        // The newest global message is still the earlier chat, so the cancelled event stored
        // nothing.
        assertEquals("hello everyone", lastMessage(0))
    }

    @Test
    fun `registerMe tells the player the code stored as the auth token`() {
        Host.console("join dora")
        assertTrue(Host.console("dora /registerMe"))
        val token = Users.getUserBy("dora")!!.authToken!!
        assertEquals(4, token.length)
        assertTrue(Host.log().any { it.endsWith("[to dora] MineConnect: Your code is $token.") })
    }

    @Test
    fun `tell delivers to online players, stores the conversation and refuses unknown names`() {
        Host.console("join emil")
        Host.console("join fred")
        assertTrue(Host.console("emil /tell fred see you at spawn"))
        assertTrue(Host.log().any { it.endsWith("[to fred] <MineConnect|Private>(emil) see you at spawn") })
        // The pair lookup works in either order; !! fails the test if the /tell created no
        // conversation.
        val id = Conversations.getIdOfConversationBetween(Users.getIdOf("emil")!!, Users.getIdOf("fred")!!)!!
        assertEquals("see you at spawn", lastMessage(id))

        // Once fred is offline, /tell still returns true and adds to the same conversation.
        Host.console("quit fred")
        assertTrue(Host.console("emil /tell fred are you there"))
        assertEquals("are you there", lastMessage(id))

        // An unknown name makes the command return false and does not create a user row.
        assertFalse(Host.console("emil /tell nobody hello"))
        assertTrue(Host.log().any { it.endsWith("[to emil] MineConnect: Could not find player with name: nobody") })
        assertNull(Users.getUserBy("nobody"))
    }

    @Test
    fun `tab completion lists matching usernames`() {
        Host.console("join gina")
        Host.console("join gino")
        Host.console("gina tab /tell gin")
        assertTrue(Host.log().any { it.endsWith("]: Tab completion: [gina, gino]") })
    }

    @Test
    @Order(Int.MAX_VALUE)
    fun `disable closes the port, marks users offline and stores a logout for players still online`() {
        Host.console("join hugo")
        Host.console("stop")
        assertThrows<ConnectException> { Socket("localhost", 4711) }
        assertFalse(Users.getUserBy("hugo")!!.online)
        assertEquals("2:hugo left the game", events("hugo").last())
    }
}
