import java.io.File
import kotlin.concurrent.thread
import org.bukkit.host.HostServer

/** The plug-in loaded by the host program, in the tests' working folder. */
object Host {
    val server: HostServer by lazy {
        // Runs once per JVM, before the server exists, so the database and log start empty.
        File("plugins").deleteRecursively()
        File("logs").deleteRecursively()
        // A daemon thread, so the running server does not keep the test JVM alive.
        HostServer().also { thread(isDaemon = true) { it.run() } }
    }

    /** Runs a console line on the server's main thread; the first call loads and enables the plug-in. */
    fun console(line: String): Boolean = server.console(line)

    fun log(): List<String> = File("logs/latest.log").readLines()
}
