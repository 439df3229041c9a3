/*
 * Applies push notification settings sent by a client. read decodes a UTF-8 JSON string into a
 * PushNotificationModel and stores the whole model through PushNotificationSettings. It then also
 * stores each boolean entry separately, keyed by the PushNotificationType its byte key maps to.
 * write answers with a header alone as confirmation.
 */
package tcp.tcpMessageHandler.pushNotification

import com.google.gson.Gson
import database.models.PushNotificationBooleanSettings
import database.models.PushNotificationSettings
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer
import utility.PushNotificationModel
import utility.PushNotificationType

class SetPushNotificationHandler(
    val username: String
) : TCPMessageHandler {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.PUSH_NOTIFICATION_SET_CONFIRMATION.code, 0)

    override val supportsEncryption: Boolean = true

    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val payloadAsString = encryptedStreamBuffer.readStringAsUTF8()

        val settings = Gson().fromJson(payloadAsString, PushNotificationModel::class.java)
        // The full model is saved first; the per-type boolean rows below are written in addition.
        PushNotificationSettings.setSettings(username, settings)
        settings.boolSettings.forEach { entry ->
            val key: Byte = entry.key
            val type = PushNotificationType.from(key.toInt())
            // Keys for which PushNotificationType.from returns null are skipped without error.
            type?.let {
                PushNotificationBooleanSettings.setSetting(entry.value, type, username)
            }

        }


    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        DebugPrinter.print("Send push set confirmation")
        // Only the header is written; no payload follows.
        header.writeSelfTo(outputStream)
        return false
    }
}
