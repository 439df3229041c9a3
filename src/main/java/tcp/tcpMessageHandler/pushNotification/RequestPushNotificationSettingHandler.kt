/*
 * Sends the user's stored push notification settings back as JSON. write loads a
 * PushNotificationModel, serializes it with Gson, encrypts the string with keyAndNonce, sets the
 * header's payload size to the encrypted length, then writes header and bytes; read does nothing.
 */
package tcp.tcpMessageHandler.pushNotification

import com.google.gson.Gson
import database.models.PushNotificationSettings
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import utility.PushNotificationModel
import utility.encrypted

class RequestPushNotificationSettingHandler(
    val username: String
) : TCPMessageHandler {
    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.PUSH_NOTIFICATION_SETTING_REPLY.code)

    override val supportsEncryption: Boolean = true

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {

        val settings: PushNotificationModel = PushNotificationSettings.getSettings(username)
        Gson().toJson(settings).apply {
            val encrypted = this.encrypted(keyAndNonce)
            // Set before writeSelfTo so the header carries the encrypted size.
            header.payloadSize = encrypted.size
            header.writeSelfTo(outputStream)
            outputStream.write(encrypted)
        }


        // Returns false unconditionally after writing.
        return false
    }

    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {

    }
}
