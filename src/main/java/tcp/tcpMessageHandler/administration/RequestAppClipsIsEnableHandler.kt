/*
 * Replies whether the all-clips setting is enabled. read consumes nothing, and write sends one
 * byte, 1 for enabled and 0 for disabled, which is encrypted when a key and nonce are given.
 */
package tcp.tcpMessageHandler.administration

import database.models.MineConnectSettingType
import database.models.MineConnectSettings

import java.io.DataInputStream
import java.io.DataOutputStream

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler

import utility.encrypted

class RequestAppClipsIsEnableHandler : TCPMessageHandler {
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.IS_APP_CLIPS_ENABLED_REPLY.code)
    override val supportsEncryption = true
    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {}

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) : Boolean {
        val enable : Byte = if (MineConnectSettings.isEnabled(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED)) 1 else 0
        val data = enable.encrypted(keyAndNonce)
        // The payload size comes from the encrypted bytes, not the single plain byte, and it must
        // be set before the header is written.
        header.payloadSize = data.size
        header.writeSelfTo(outputStream)
        outputStream.write(data)

        return false
    }
}
