/*
 * Replies with the online player count by handing the stream and key to
 * NumberOfOnlinePlayerChangedWriter; read consumes no payload and keeps no state.
 */
package tcp.tcpMessageHandler

import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.tcpMessageWriter.NumberOfOnlinePlayerChangedWriter

class NumberOfOnlinePlayersHandler : TCPMessageHandler {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.NUMBER_OF_ONLINE_PLAYERS_CHANGED.code)

    override val supportsEncryption = true

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        // The handler's own header is not written here because the delegate writes everything, and
        // false is always returned.
        NumberOfOnlinePlayerChangedWriter().write(outputStream, keyAndNonce)
        return false
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
    }
}
