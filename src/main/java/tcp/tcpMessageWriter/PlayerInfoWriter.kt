/*
 * Looks up a user's info string by id and sends it as an encrypted payload under the
 * PLAYER_INFO_REPLY opcode.
 */
package tcp.tcpMessageWriter

import database.models.Users
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import utility.encrypted

internal class PlayerInfoWriter(var userId: Int) : TCPMessageWriter {
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(
        opCode = ExternalOpCode.Out.PLAYER_INFO_REPLY.code
    )

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        // payload
        val infoString = Users.getStringToSendFrom(userId) ?: return false
        val bytes = infoString.encrypted(keyAndNonce)
        // The size must be in place before the header is written just below.
        header.payloadSize = bytes.size

        // send
        header.writeSelfTo(outputStream)
        outputStream.write(bytes)
        return false
    }
}
