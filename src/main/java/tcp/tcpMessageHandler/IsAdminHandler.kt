/*
 * Answers whether a named player is a server operator. read decodes a name from the possibly
 * encrypted stream and sets isOperator by matching it against the Bukkit operator list. write then
 * sends that flag as a single byte, 1 or 0, encrypted when a key is given, and returns false.
 */
package tcp.tcpMessageHandler

import java.io.DataInputStream
import java.io.DataOutputStream
import org.bukkit.Bukkit
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer
import utility.encrypted

class IsAdminHandler : TCPMessageHandler {
    private var isOperator = false

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.IS_ADMIN_REPLY.code)

    override val supportsEncryption = true

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val contentToSendData: Byte = if (isOperator) 1 else 0
        val payload = contentToSendData.encrypted(keyAndNonce)
        header.payloadSize = payload.size

        header.writeSelfTo(outputStream)
        DebugPrinter.print("Payload: $payload = $isOperator")
        outputStream.write(payload)
        return false
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val tcpBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val name = tcpBuffer.readString()

        val server = Bukkit.getServer()
        val operators = server.getOperators()
        // The match uses exact, case-sensitive string equality, so any difference in letter case
        // yields false.
        val listOperators = operators.filter { it.name == name }
        isOperator = listOperators.count() > 0
    }
}
