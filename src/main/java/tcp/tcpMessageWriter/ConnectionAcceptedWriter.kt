/*
 * Announces an established encrypted connection with a header whose payload size is zero.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter

class ConnectionAcceptedWriter : TCPMessageWriter {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.ENCRYPTED_CONNECTION_ESTABLISHED.code, payloadSize = 0)

    /**
     * Puts no bytes on the stream, not even the header, and returns false.
     */
    override fun write(
        outputStream: DataOutputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?,
    ): Boolean {
        return false
    }
}
