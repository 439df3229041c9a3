import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.jupiter.api.Assertions.fail

/** A stand-in server from stubs/, run as its own program on a free port; the lines it prints are collected. */
class StandIn(source: String, vararg args: String) : AutoCloseable {
    /**
     * The java launcher runs a single .java source file directly; port "0" asks for a free port,
     * and the path is relative to the working folder.
     */
    private val process = ProcessBuilder(listOf(File(System.getProperty("java.home"), "bin/java").path, "../../stubs/$source", "0") + args)
        .redirectErrorStream(true).start()
    private val lines = LinkedBlockingQueue<String>()
    val url: String

    init {
        thread(isDaemon = true) { process.inputStream.bufferedReader().forEachLine { lines.add(it) } }
        // The port is the last word of the "listening on" line.
        url = "http://localhost:" + next("listening on").substringAfterLast(" ")
    }

    /** Waits for the next printed line that contains [text]. */
    fun next(text: String): String {
        while (true) {
            // Lines without the text are dropped; 20 s with no matching line fails the test.
            val line = lines.poll(20, TimeUnit.SECONDS) ?: fail("no line with: $text")
            if (line.contains(text)) return line
        }
    }

    override fun close() = process.destroy()
}
