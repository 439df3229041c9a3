/*
 * Models the header that precedes each message: an opcode byte, a header-length byte and a total
 * length as a short that counts header plus payload. from reads the fields in that order and
 * writeSelfTo writes them in the same order with DataInput/DataOutput big-endian encoding, so a
 * written header can be read back unchanged. Payload size is always derived as the total minus the
 * header length, and the setter keeps the header length and recomputes the total.
 */
package tcp

import java.io.DataInputStream
import java.io.DataOutputStream

import unnamed.DebugPrinter

/**
 *
 * Length for header: 4 Byte
 *
 * Pakettypen:
 * 1 Byte - Paketart
 * 1 Byte - Header length
 * 2 Byte - Paketlänge: Header + Payload
 *
 * Danach Nachricht
 * x - Payload
 *
 */
data class TCPMessageHeader(
    var opCode: Byte,
    var headerLength: Byte,
    var totalLength: Short
) {

    /**
     * Example: headerLength 4 and totalLength 20 give a payload of 16.
     */
    val payloadLength: Short
        get() = (totalLength - headerLength).toShort()

    override fun toString(): String {
        return "$opCode - $headerLength - $totalLength"
    }

    /**
     * Writes exactly 4 bytes and does not flush.
     */
    fun writeSelfTo(outputStream: DataOutputStream) {
        DebugPrinter.print("")
        DebugPrinter.print("=== Writing $opCode ===")
        outputStream.writeByte(opCode.toInt())
            .let { DebugPrinter.print("HeaderLength: $headerLength") }
        outputStream.writeByte(headerLength.toInt())
            .let { DebugPrinter.print("TotalLength: $totalLength") }
        outputStream.writeShort(totalLength.toInt())
            .let { DebugPrinter.print("==========") }
    }

    var payloadSize: Int
        get() = payloadLength.toInt()
        set(size) {
            // Example: size 10 with headerLength 4 gives totalLength 14; sums above 32767 wrap to
            // negative through toShort.
            totalLength = (size + headerLength).toShort()
        }

    companion object {
        /**
         * Creates a header with a 4 byte header length for the given payload length
         */
        fun shortHeader(opCode: Byte, payloadSize: Short): TCPMessageHeader {
            // Example: payloadSize 12 gives totalLength 16.
            val headerLength: Byte = 4
            return TCPMessageHeader(opCode, headerLength, (payloadSize + headerLength).toShort())
        }

        fun shortHeader(opCode: Byte): TCPMessageHeader {
            // Opcode-only message with no payload, so total equals header length.
            return TCPMessageHeader(opCode, 4, 4)
        }

        /**
         * Blocks until all 4 bytes arrive; DataInputStream throws EOFException if the stream ends
         * first, which the connection manager handles.
         */
        fun from(inputStream: DataInputStream): TCPMessageHeader {
            val opCode = inputStream.readByte()
                .also { DebugPrinter.print("=== READING for $it ===") }
            val headerLength = inputStream.readByte()
                .also { DebugPrinter.print("$it") }
            val totalLength = inputStream.readShort()
                .also { DebugPrinter.print("$it") }
                .also { DebugPrinter.print("==========") }
            return TCPMessageHeader(opCode, headerLength, totalLength)
        }
    }
}
