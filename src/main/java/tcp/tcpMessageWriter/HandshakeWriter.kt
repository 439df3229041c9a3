/*
 * Answers a handshake with three raw version bytes, without encryption. The header's payload size
 * is fixed at 3 to match.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import unnamed.DebugPrinter

internal class HandshakeWriter(val version: ByteArray) : TCPMessageWriter {
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(
        opCode = ExternalOpCode.Out.HANDSHAKE_REPLY.code,
        payloadSize = 3
    )


    /**
     * Only the three payload bytes are written here, not the header. The version array must have
     * at least three elements or indexing throws, and any further elements are ignored.
     */
    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        DebugPrinter.print(version[0].toString())
        DebugPrinter.print(version[1].toString())
        DebugPrinter.print(version[2].toString())
        outputStream.writeByte(version[0].toInt())
        outputStream.writeByte(version[1].toInt())
        outputStream.writeByte(version[2].toInt())
        return false
    }
}
