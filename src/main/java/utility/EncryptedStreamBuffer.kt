/*
 * Reads one message payload of the length given in its header from a stream and decrypts it during
 * construction. Typed values are then served by consuming bytes from the front of the decrypted
 * copy. Fixed-width reads pop bytes in order and fall back to 0 when the bytes run out. The string
 * reads decode all remaining bytes without consuming them.
 */
package utility

import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.EOFException
import java.io.IOException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import tcp.TCPMessageHeader
import unnamed.DebugPrinter

class EncryptedStreamBuffer(
    private val inputStream: DataInputStream,
    private val header: TCPMessageHeader,
    private val keyAndNonce: Pair<ByteArray, ByteArray>?
) {


    // decrypted complete payload
    private var decryptedPayload: MutableList<Byte>

    init {
        // read complete payload, store decrypted in decryptedPayload
        val byteArray = readPayload(header.payloadLength.toInt())
        decryptedPayload =
            EncryptionManager.aesDecrypt(byteArray, keyAndNonce).toMutableList()
    }

    private fun readPayload(length: Int): ByteArray {
        if (length < 0) throw IOException("Invalid payload length: $length")
        // The buffer is capped at 8192 bytes; a zero length skips the loop and yields an empty
        // array.
        val chunk = ByteArray(minOf(length, 8192))
        val out = ByteArrayOutputStream(chunk.size)
        var remaining = length
        while (remaining > 0) {
            // read may return fewer bytes than requested, so the loop repeats until remaining
            // reaches zero.
            val read = inputStream.read(chunk, 0, minOf(remaining, chunk.size))
            if (read < 0) throw EOFException("Connection closed after ${length - remaining} of $length payload bytes")
            out.write(chunk, 0, read)
            remaining -= read
        }
        return out.toByteArray()
    }

    fun hasBytesAvailable() = decryptedPayload.size > 0

    private fun pop(): Byte? {
        if (decryptedPayload.size > 0) {
            val byteValue = decryptedPayload.first()
            decryptedPayload.removeAt(0)
            return byteValue
        }
        return null
    }

    fun readByte(): Byte {
        pop()?.let {
            return it
        }
        DebugPrinter.print("Unable to read Byte from EncryptedStreamBuffer")
        // A returned 0 here cannot be told apart from a real zero byte except by the log line.
        return 0
    }

    fun readInt(): Int {
        // Bytes are combined big-endian, ByteBuffer's default order, e.g. 0,0,1,2 gives 258.
        val byteArray = byteArrayOf(readByte(), readByte(), readByte(), readByte())
        val buffer = ByteBuffer.wrap(byteArray)
        return buffer.int
    }

    fun readBoolean(): Boolean {
        var byte = readByte()
        // Only exactly 1 counts as true; any other byte reads as false.
        return (byte == 1.toByte())
    }

    fun readShort(): Short {
        val byteArray = ByteArray(2)

        byteArray[0] = pop() ?: 0;
        byteArray[1] = pop() ?: 0;

        val buffer = ByteBuffer.allocate(2)
        buffer.order(ByteOrder.BIG_ENDIAN)
        buffer.put(byteArray[0])
        buffer.put(byteArray[1])

        return buffer.getShort(0)
    }

    fun readString(): String {
        val byteArray = decryptedPayload.toByteArray()
        // UTF-16 decoding uses a leading byte-order mark if present and otherwise reads
        // big-endian; the bytes remain in decryptedPayload afterwards.
        return String(byteArray, Charsets.UTF_16)
    }
    fun readStringAsUTF8(): String {
        val byteArray = decryptedPayload.toByteArray()
        return String(byteArray, Charsets.UTF_8)
    }

    private fun ByteArray.toHexString(): String {
        return joinToString(",") { it.toUByte().toString(10) }
    }
}
