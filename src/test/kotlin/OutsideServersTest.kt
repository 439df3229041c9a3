/*
 * Runs the plug-in against two StandIn processes and reads the lines they print to check the auth
 * and push calls the plug-in makes. Before this class's first console line, BeforeAll puts their
 * URLs in system properties, and AfterAll destroys both processes. The status helper waits for a
 * verification result before asking the server for it.
 */
import database.models.Users
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertArrayEquals
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.MethodOrderer
import org.junit.jupiter.api.Order
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestMethodOrder

@TestMethodOrder(MethodOrderer.OrderAnnotation::class)
class OutsideServersTest {
    companion object {
        /**
         * The expected results treat "good-token", passed to this process, as the token to accept.
         */
        val mojang = StandIn("mojang/MojangAuthServer.java", "good-token")
        val push = StandIn("push/PushServer.java")

        @JvmStatic
        @BeforeAll
        fun settings() {
            System.setProperty("mineconnect.authUrl", mojang.url)
            System.setProperty("mineconnect.pushUrl", push.url)
            Host.console("say starting")
        }

        @JvmStatic
        @AfterAll
        fun stop() {
            mojang.close()
            push.close()
        }
    }

    private fun status(app: App, name: String): ByteArray {
        // Checks up to 200 times, 100 ms apart, so it waits at most about 20 seconds. repeat
        // cannot stop early, so once the status is set the remaining rounds only check it again
        // without sleeping.
        repeat(200) { if (Users.getVerifiedStatusFor(name) == null) Thread.sleep(100) }
        // Opcode 2 is answered on 102 with the status bytes.
        app.send(2)
        return app.receive(102)
    }

    @Test
    fun `AUTHENTICATE has Mojang validate the token and the status tells verified or invalid`() {
        App.of("vera").use {
            it.send(1, "good-token,vera")
            // The accepted token gives status byte 2; the rejected one below gives 5.
            assertArrayEquals(byteArrayOf(2), status(it, "vera"))
        }
        // Waits for the process to print its validate line, which shows the request reached it.
        mojang.next("validate: valid")
        App.of("walt").use {
            it.send(1, "bad-token,walt")
            assertArrayEquals(byteArrayOf(5), status(it, "walt"))
        }
        mojang.next("validate: invalid")
    }

    @Test
    @Order(Int.MAX_VALUE)
    fun `pushes reach the push server for the users who asked for them`() {
        // yuri exists without having joined. xena registers a token and asks for yuri's join; zack
        // only registers a token.
        Users.create("yuri")
        App.of("zack").use { it.send(18, "android-z,zack") }
        App.of("xena").use {
            it.send(18, "android-x,xena")
            it.send(10, """{"boolSettings":{"6":true},"userSettings":{"0":[{"username":"yuri","isEnabled":true}]}}""".toByteArray())
            it.receive(108)
        }
        Host.console("quit xena")
        Host.console("quit zack")
        Host.console("join yuri")
        // Android tokens: 1 means only xena's token went out for yuri's join.
        assertEquals("push: joinEvent | yuri joined the game | null | iOS tokens: 0 | Android tokens: 1", push.next("joinEvent"))
        // Runs last because "stop" shuts down the shared server. The stop push also carries one
        // token.
        Host.console("stop")
        assertEquals("push: serverStop | MineConnect host is shutting down! |  | iOS tokens: 0 | Android tokens: 1", push.next("serverStop"))
    }
}
