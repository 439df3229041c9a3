/*
 * Exercises the app protocol opcode by opcode through App clients against the shared server,
 * checking the replies, the server log and the database. No order is declared, so each test
 * creates its own users, and tests that change server-wide settings switch them back at the end.
 * The helpers make an operator client, parse a UTF-16 text reply as JSON and build the chat
 * payload.
 */
import com.google.gson.JsonParser
import database.models.Conversations
import database.models.Users
import java.nio.ByteBuffer
import org.jetbrains.exposed.sql.select
import org.jetbrains.exposed.sql.transactions.transaction
import org.jetbrains.exposed.sql.update
import org.joda.time.DateTime
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import utility.ConsoleLine
import utility.LogReader

class ProtocolTest {
    /**
     * The op command runs after the app has logged in, so the player is an operator only from then
     * on.
     */
    private fun op(name: String): App = App.of(name).also { Host.console("op $name") }

    private fun json(app: App, opCode: Int) = JsonParser().parse(app.text(opCode))

    /**
     * With to = null the let yields null and the template writes the bare word null, so
     * chat("gina", null, "hi") produces "toUsername":null, while a name is written in quotes.
     */
    private fun chat(from: String, to: String?, text: String) =
        """{"conversationId":0,"fromUsername":"$from","toUsername":${to?.let { "\"$it\"" }},"message":"$text","date":0}""".toByteArray()

    @Test
    fun `handshake answers with the version`() {
        // App() without connect sends opcode 0 unencrypted, because encryption starts only after
        // the key exchange.
        Host.console("say starting")
        App().use {
            it.send(0)
            assertArrayEquals(byteArrayOf(0, 0, 5), it.receive(100))
        }
    }

    @Test
    fun `a key and payloads that arrive in pieces are read whole`() {
        Host.console("join uwe")
        Host.console("uwe /registerMe")
        Host.console("op uwe")
        // pause is set before connect, so the key exchange and every later payload arrive in two
        // halves 300 ms apart. For the 3000-byte payload, GCM adds a 16-byte tag, so the header
        // length is 3000 + 16 + 4 = 3020.
        App().apply { pause = 300 }.connect().use {
            assertTrue(it.login("uwe", Users.getUserBy("uwe")!!.authToken!!))
            it.send(50, ByteArray(3000))
            it.send(13, "uwe")
            // A correct 109 reply after the split payloads shows the server kept the stream
            // aligned.
            assertArrayEquals(byteArrayOf(1), it.receive(109))
        }
    }

    @Test
    fun `the registerMe code is swapped for a long token that logs in next time`() {
        Host.console("join anna")
        Host.console("anna /registerMe")
        val long = App().connect().use {
            assertTrue(it.login("anna", Users.getUserBy("anna")!!.authToken!!))
            // After a login with the 4-character code, the server sends the long token on 124. It
            // is 16 characters and is accepted on the next connection.
            it.text(124)
        }
        assertEquals(16, long.length)
        App().connect().use { assertTrue(it.login("anna", long)) }
    }

    @Test
    fun `a wrong token is refused, and another opcode before a valid token closes the connection`() {
        // Registers bert and then drops the connection.
        App.of("bert").close()
        App().connect().use {
            assertFalse(it.login("bert", "abcd"))
            it.send(8)
            // The opcode sent before a valid login gets a 125 reply with 0, and then the server
            // closes the connection.
            assertArrayEquals(byteArrayOf(0), it.receive(125))
            assertTrue(it.closed())
        }
    }

    @Test
    fun `banned players and players the whitelist leaves out are refused`() {
        App.of("carl").close()
        App.of("cleo").close()
        val token = { name: String -> Users.getUserBy(name)!!.authToken!! }
        // Banning and the whitelist act on the server, so login returns false even with a valid
        // token. The whitelist is turned off again for the other tests.
        Host.console("ban carl")
        App().connect().use { assertFalse(it.login("carl", token("carl"))) }
        Host.console("whitelist on")
        App().connect().use { assertFalse(it.login("cleo", token("cleo"))) }
        Host.console("whitelist add cleo")
        App().connect().use { assertTrue(it.login("cleo", token("cleo"))) }
        Host.console("whitelist off")
    }

    @Test
    fun `app clips log in only while enabled and may send only their role's opcodes`() {
        op("dora").use { admin ->
            admin.send(21)
            // Opcode 21 is answered on 116, here with 1 before app clips are turned off.
            assertArrayEquals(byteArrayOf(1), admin.receive(116))
            App().connect().use {
                assertTrue(it.login("app_clips", "app_clips_password"))
                // For the app_clips login, opcode 8 gets its 106 reply, while opcode 5 closes the
                // connection.
                it.send(8)
                it.receive(106)
                it.send(5)
                assertTrue(it.closed())
            }
            // Opcode 22 with 0 turns app clips off, so 21 answers 0 and the login fails. The
            // closing 22 with 1 turns them back on.
            admin.send(22, byteArrayOf(0))
            admin.send(21)
            assertArrayEquals(byteArrayOf(0), admin.receive(116))
            App().connect().use { assertFalse(it.login("app_clips", "app_clips_password")) }
            admin.send(22, byteArrayOf(1))
        }
    }

    @Test
    fun `operator opcodes from a player who is not an operator close the connection`() {
        App.of("emil").use {
            it.send(3, "say not allowed")
            assertTrue(it.closed())
        }
        // The missing "[Server] not allowed" line shows the say command never ran.
        assertFalse(Host.log().any { it.endsWith("[Server] not allowed") })
    }

    @Test
    fun `console commands run on the server for operators`() {
        op("fred").use {
            it.send(3, "say hello from the app")
            assertArrayEquals(byteArrayOf(1), it.receive(104))
            assertTrue(Host.log().any { it.endsWith("[Server] hello from the app") })
            it.send(3, "fly away")
            // An unknown command gets 0 on 104, while the say above got 1.
            assertArrayEquals(byteArrayOf(0), it.receive(104))
        }
    }

    @Test
    fun `chat messages from the app reach the game and the apps`() {
        App.of("gina").use { gina ->
            App.of("gino").use { gino ->
                gina.send(4, chat("gina", null, "hello world"))
                // The sender receives its own global chat on 114 too, and the log shows it with
                // the (MineConnect) prefix.
                assertTrue(json(gino, 114).toString().contains("hello world"))
                assertTrue(json(gina, 114).toString().contains("hello world"))
                assertTrue(Host.log().any { it.endsWith("(MineConnect)<gina>: hello world") })

                gino.send(4, chat("gino", "gina", "just for you"))
                // Private chat reaches gina as a 114 whose messages array ends with the new text.
                // The reply's nameA is gina even though gino sent it.
                val sent = json(gina, 114).asJsonObject
                assertEquals("just for you", sent["messages"].asJsonArray.last().asJsonObject["message"].asString)
                assertTrue(Host.log().any { it.endsWith("[to gina] <MineConnect|Private>(gino) just for you") })
                assertEquals("gina", sent["nameA"].asString)
            }
        }
    }

    @Test
    fun `conversations are listed, read and deleted`() {
        App.of("hugo").use { hugo ->
            Host.console("join hank")
            Host.console("hugo /tell hank one")
            Host.console("hugo /tell hank two")
            Host.console("hugo /tell hank three")
            val id = Conversations.getIdOfConversationBetween(Users.getIdOf("hugo")!!, Users.getIdOf("hank")!!)!!
            // Opcode 5 lists the user's conversation ids on 113, decoded by ints as 4-byte
            // big-endian integers.
            hugo.send(5)
            assertEquals(listOf(id), hugo.ints(113))

            // The payload holds three ints: id, 2 and 1. The entries are one, two and three,
            // numbered 0, 1 and 2. Skipping the newest (three) and taking two gives numbers 1 and
            // 0, which come back oldest first as one, two.
            hugo.send(12, ByteBuffer.allocate(12).putInt(id).putInt(2).putInt(1).array())
            val messages = json(hugo, 114).asJsonObject["messages"].asJsonArray.map { it.asJsonObject["message"].asString }
            assertEquals(listOf("one", "two"), messages)

            // Opcode 17 with the id deletes the conversation, so the next list is empty.
            hugo.send(17, ByteBuffer.allocate(4).putInt(id).array())
            hugo.send(5)
            assertEquals(emptyList<Int>(), hugo.ints(113))
        }
    }

    @Test
    fun `events before a date come newest first`() {
        Host.console("join ida")
        Host.console("die ida ida drowned")
        Host.console("quit ida")
        App.of("ivo").use {
            // The int is a time in seconds, one second past now, so events stored during this
            // second come before it.
            it.send(6, ByteBuffer.allocate(5).put(3).putInt((System.currentTimeMillis() / 1000 + 1).toInt()).array())
            // split with limit 3 keeps commas inside the event text, and index 2 is the text. The
            // expected order is newest first: ivo's login comes before ida's quit and death.
            val texts = List(3) { _ -> it.text(105).split(",", limit = 3)[2] }
            assertEquals(listOf("ivo joined the game", "ida left the game", "ida drowned"), texts)
        }
    }

    @Test
    fun `mineconnect messages from operators are broadcast in game`() {
        op("jan").use {
            it.send(7, "server restarts soon")
            // The 109 reply to this later request is awaited before the log is read.
            it.send(13, "jan")
            it.receive(109)
        }
        assertTrue(Host.log().any { it.endsWith("(MineConnect): server restarts soon") })
    }

    @Test
    fun `number of online players counts who joined in the last week`() {
        App.of("kai").use {
            // olaf's lastJoin is set 30 days back. The expected week count is every user with a
            // lastJoin minus one, so olaf must be the only one older than a week.
            Users.create("olaf")
            transaction {
                Users.update({ Users.username eq "olaf" }) { it[lastJoin] = DateTime.now().minusDays(30).millis }
            }
            it.send(8)
            // The 106 payload holds two ints, read in order as the online count and the week
            // count.
            val (online, lastWeek) = it.ints(106)
            assertEquals(Users.numberOfOnlinePlayers(), online)
            assertEquals(transaction { Users.select { Users.lastJoin.isNotNull() }.count() } - 1, lastWeek)
        }
    }

    @Test
    fun `push notification settings are stored and read back`() {
        App.of("lena").use {
            Users.create("lars")
            it.send(10, """{"boolSettings":{"5":true},"userSettings":{"0":[{"username":"lars","isEnabled":true}]}}""".toByteArray())
            it.receive(108)
            it.send(9)
            val settings = json(it, 107).asJsonObject
            assertTrue(settings["boolSettings"].asJsonObject["5"].asBoolean)
            // Setting 6 was never sent in this test, yet it reads back as false.
            assertFalse(settings["boolSettings"].asJsonObject["6"].asBoolean)
            val join = settings["userSettings"].asJsonObject["0"].asJsonArray.map { it.asJsonObject }
            assertTrue(join.single { it["username"].asString == "lars" }["isEnabled"].asBoolean)
        }
    }

    @Test
    fun `push tokens are stored on the user`() {
        App.of("mia").use {
            it.send(11, "ios-token,mia")
            it.send(18, "android-token,mia")
            it.send(13, "mia")
            // mia is not an operator, so 109 answers 0. Waiting for it also orders the check after
            // both token opcodes.
            assertArrayEquals(byteArrayOf(0), it.receive(109))
        }
        assertEquals("ios-token", Users.getUserBy("mia")!!.pushTokenIOS)
        assertEquals("android-token", Users.getUserBy("mia")!!.pushToken)
    }

    @Test
    fun `is admin answers for operators`() {
        op("nils").use {
            it.send(13, "nils")
            assertArrayEquals(byteArrayOf(1), it.receive(109))
        }
    }

    @Test
    fun `only mojang users may chat once operators say so`() {
        op("otto").use { admin ->
            App.of("paul").use { paul ->
                admin.send(14)
                // Opcode 14 reports the current setting on 110 (0 here), and 15 with 1 turns it
                // on. paul then gets disconnected for chatting, and 15 with 0 restores the
                // setting.
                assertArrayEquals(byteArrayOf(0), admin.receive(110))
                admin.send(15, byteArrayOf(1))
                admin.receive(111)
                paul.send(4, chat("paul", null, "can I talk"))
                assertTrue(paul.closed())
            }
            admin.send(15, byteArrayOf(0))
            admin.receive(111)
        }
    }

    @Test
    fun `all players are sent one by one`() {
        App.of("quin").use {
            // The expected names are read before the request. Each 112 reply must start with the
            // same name, in the same order.
            val names = Users.getUsersSortedByLastOnlineDate().map { it.username }
            it.send(16)
            assertEquals(names, names.map { _ -> it.text(112).substringBefore(",") })
        }
    }

    @Test
    fun `operators get the console lines and new lines as they come`() {
        op("rosa").use {
            Host.console("say new line")
            // Skips console lines until the new line arrives, so earlier lines cannot satisfy the
            // later checks.
            while (!it.text(99).contains("[Server] new line")) continue
            it.send(19, byteArrayOf(5, 0))
            // After the 19 request, one of the next six 99 lines must contain the new line.
            assertTrue(List(6) { _ -> it.text(99) }.any { it.contains("[Server] new line") })

            // an offset past the stored lines, then a restart after five quiet minutes: old lines are not sent again
            it.send(19, byteArrayOf(5, 120))
            LogReader.process(ConsoleLine("five minutes ago").apply { timeSince1970 = 0 })
            it.send(19, byteArrayOf(5, 120))
            Thread.sleep(1000)
            Host.console("say once")
            Thread.sleep(1500)
            it.send(13, "rosa")
            val lines = mutableListOf<String>()
            // Every 99 line that arrives before the 109 reply is collected through the skipped
            // callback. "once" must appear exactly once, and the startup line must not appear
            // again despite the two 19 requests.
            it.receive(109) { op, bytes -> if (op == 99) lines.add(String(bytes, Charsets.UTF_16)) }
            assertEquals(1, lines.count { line -> line.contains("[Server] once") })
            assertFalse(lines.any { line -> line.contains("Started MineConnectServer") })
        }
    }

    @Test
    fun `chart data covers the last 7 days`() {
        App.of("sven").use {
            it.send(20)
            val days = json(it, 115).asJsonArray
            // Opcode 20 returns seven day entries on 115; the first counts at least one user.
            assertEquals(7, days.size())
            assertTrue(days[0].asJsonObject["numberOfUsers"].asInt >= 1)
        }
    }
}
