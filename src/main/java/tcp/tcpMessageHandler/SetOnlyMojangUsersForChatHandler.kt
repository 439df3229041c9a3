/*
 * Stores a client-sent boolean as the Mojang-only chat setting on read, then acknowledges with a
 * header-only reply on write.
 */
package tcp.tcpMessageHandler

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import utility.EncryptedStreamBuffer

class SetOnlyMojangUsersForChatHandler : TCPMessageHandler {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.SET_ONLY_MOJANG_FOR_CHAT_REPLY.code)

    override val supportsEncryption = true

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        // No payload follows the header, so the reply carries only its opcode; write returns false
        // after this single send.
        header.writeSelfTo(outputStream)
        return false
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val tcpBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        // The flag is decoded through the same buffer that handles decryption when a key is
        // present.
        val isEnabled = tcpBuffer.readBoolean()
        MineConnectSettings.setBooleanForType(MineConnectSettingType.IS_CHAT_JUST_FOR_MOJANG_VERIFIED, isEnabled = isEnabled)
    }
}
