/*
 * Consumes and discards a message's payload, so the next read on the stream starts after this
 * message.
 */
package tcp.tcpMessageReader

import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader

/**
 * Simple implementation of a [TCPMessageReader] that skips the payload.
 */
class NullReader : TCPMessageReader {
    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        // With totalLength 20 and headerLength 8, 12 bytes are read and dropped. A zero or
        // negative difference reads nothing.
        if (header.totalLength - header.headerLength > 0) {
            val byteArray = ByteArray(header.totalLength - header.headerLength)
            inputStream.readFully(byteArray, 0, header.totalLength - header.headerLength)
        }
    }
}
