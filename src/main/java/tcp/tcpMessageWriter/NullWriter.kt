/*
 * Writer for when there is nothing to send. Its header has opcode 0xFF and size zero, and write
 * only logs and returns false.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageWriter
import unnamed.DebugPrinter

class NullWriter : TCPMessageWriter {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = 0xFF.toByte(), payloadSize = 0)

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        DebugPrinter.print("No output")
        return false
    }
}
