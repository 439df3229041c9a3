/*
 * Sends a chat message string as an encrypted payload under the NEW_CHAT_MESSAGE_REPLY opcode.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import unnamed.DebugPrinter
import utility.encrypted

internal class NewChatMessageWriter(private val messageString: String) : TCPMessageWriter {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.NEW_CHAT_MESSAGE_REPLY.code)

    init {
        DebugPrinter.print("Created new ChatMessageWriter with string: $messageString")
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val bytes = messageString.encrypted(keyAndNonce)
        // The size is the encrypted length, not the string's length, and is set before writeSelfTo
        // so the header written carries it.
        header.payloadSize = bytes.size
        header.writeSelfTo(outputStream)
        outputStream.write(bytes)
        return false
    }
}
