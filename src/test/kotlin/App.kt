import database.models.Users
import java.io.Closeable
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.Socket
import java.net.SocketException
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.security.KeyFactory
import java.security.SecureRandom
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/** Does what the phone app does on port 4711: header, RSA key exchange, then AES/GCM payloads. */
class App : Closeable {
    private val socket = Socket("localhost", 4711).apply { soTimeout = 10_000 }
    private val input = DataInputStream(socket.getInputStream())
    private val output = DataOutputStream(socket.getOutputStream())
    /**
     * The first 16 bytes are the AES key and the last 12 the GCM nonce; connect sends all 28
     * RSA-encrypted.
     */
    private val keyAndNonce = ByteArray(28).also { SecureRandom().nextBytes(it) }
    private var encrypted = false
    /** When set, each payload is sent in two pieces with this many milliseconds between them. */
    var pause = 0L

    companion object {
        /** A player who joined, typed /registerMe and logged in to the app with the code. */
        fun of(name: String): App {
            Host.console("join $name")
            Host.console("$name /registerMe")
            return App().connect().also { it.login(name, Users.getUserBy(name)!!.authToken!!) }
        }
    }

    private fun aes(mode: Int, bytes: ByteArray): ByteArray = Cipher.getInstance("AES/GCM/NoPadding").run {
        // The same key and nonce serve every payload this App sends and receives, each payload
        // encrypted on its own with a 128-bit tag.
        init(mode, SecretKeySpec(keyAndNonce, 0, 16, "AES"), GCMParameterSpec(128, keyAndNonce, 16, 12))
        doFinal(bytes)
    }

    fun send(opCode: Int, payload: ByteArray = byteArrayOf()) {
        // Empty payloads are never encrypted, matching receive, which passes empty payloads
        // through.
        val bytes = if (encrypted && payload.isNotEmpty()) aes(Cipher.ENCRYPT_MODE, payload) else payload
        output.writeByte(opCode)
        output.writeByte(4)
        // The length counts the four header bytes too: a 10-byte payload is announced as 14.
        output.writeShort(bytes.size + 4)
        // With pause set, the first half is flushed and the rest follows later, so the server has
        // to join pieces; 3000 bytes go as 1500 and 1500.
        output.write(bytes, 0, bytes.size / 2)
        if (pause > 0) output.flush().also { Thread.sleep(pause) }
        output.write(bytes, bytes.size / 2, bytes.size - bytes.size / 2)
        output.flush()
    }

    fun send(opCode: Int, text: String) = send(opCode, text.toByteArray(Charsets.UTF_16))

    /** Reads messages until one with [opCode] arrives; returns its payload, decrypted. The others go to [skipped]. */
    fun receive(opCode: Int, skipped: (Int, ByteArray) -> Unit = { _, _ -> }): ByteArray {
        while (true) {
            val op = input.readByte().toInt()
            // The second header byte is read and ignored.
            input.readByte()
            // readFully blocks until the whole payload is in; after 10 s of silence soTimeout
            // throws.
            val bytes = ByteArray(input.readShort() - 4).also { input.readFully(it) }
            val payload = if (encrypted && bytes.isNotEmpty()) aes(Cipher.DECRYPT_MODE, bytes) else bytes
            if (op == opCode) return payload
            skipped(op, payload)
        }
    }

    fun text(opCode: Int) = String(receive(opCode), Charsets.UTF_16)

    /**
     * Big-endian ints; fewer than four trailing bytes are dropped.
     */
    fun ints(opCode: Int): List<Int> = ByteBuffer.wrap(receive(opCode)).run { List(remaining() / 4) { int } }

    fun connect(): App {
        send(99)
        val key = KeyFactory.getInstance("RSA").generatePublic(X509EncodedKeySpec(Base64.getDecoder().decode(text(127))))
        // The key goes out and 126 comes back before encrypted is set, so neither is
        // AES-encrypted.
        send(98, Cipher.getInstance("RSA/ECB/PKCS1Padding").run { init(Cipher.ENCRYPT_MODE, key); doFinal(keyAndNonce) })
        receive(126)
        encrypted = true
        return this
    }

    fun login(name: String, token: String): Boolean {
        send(97, "$name,$token")
        return receive(125).contentEquals(byteArrayOf(1))
    }

    /** True when the server closes the connection; messages still pending are skipped. */
    fun closed(): Boolean = try {
        // Drops everything up to end of stream; a connection that stays quiet for the 10 s timeout
        // counts as open.
        while (input.read() >= 0) continue
        true
    } catch (e: SocketTimeoutException) {
        false
    } catch (e: SocketException) {
        true
    }

    override fun close() = socket.close()
}
