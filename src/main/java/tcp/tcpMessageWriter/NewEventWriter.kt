/*
 * Sends an event string as an encrypted payload under the NEW_EVENT_REPLY opcode, returning false.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import unnamed.DebugPrinter
import utility.encrypted

internal class NewEventWriter(private val eventString: String) : TCPMessageWriter {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.NEW_EVENT_REPLY.code)

    init {
        DebugPrinter.print("Created new EventWriter with string: $eventString")
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val bytes = eventString.encrypted(keyAndNonce)
        // The encrypted length becomes the payload size, and it is assigned before the header goes
        // out.
        header.payloadSize = bytes.size
        header.writeSelfTo(outputStream)
        outputStream.write(bytes)
        return false
    }
}
