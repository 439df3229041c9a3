/*
 * Replies with whether chat is limited to Mojang-verified users, reading the setting at the moment
 * of writing rather than caching it; read ignores the request body.
 */
package tcp.tcpMessageHandler

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import utility.encrypted

class RequestOnlyMojangUsersForChatHandler : TCPMessageHandler {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.IS_ONLY_MOJANG_FOR_CHAT_ENABLED_REPLY.code)

    override val supportsEncryption = true

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val isEnabled = MineConnectSettings.isEnabled(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED)
        val payload = isEnabled.encrypted(keyAndNonce)
        // The header's size must match the encrypted length, which can differ from the plain
        // boolean's size, so it is set before the header is written.
        header.payloadSize = payload.size

        header.writeSelfTo(outputStream)
        outputStream.write(payload)
        return false
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
    }
}
