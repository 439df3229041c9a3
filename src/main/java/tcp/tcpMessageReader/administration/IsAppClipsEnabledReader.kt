/*
 * Reads a payload holding one boolean through EncryptedStreamBuffer and saves it as the
 * IS_ALL_CLIPS_ALLOWED setting.
 */
package tcp.tcpMessageReader.administration

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import utility.EncryptedStreamBuffer

internal class IsAppClipsEnabledReader : TCPMessageReader {
    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?,
    ) {
        val buffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val isEnabled = buffer.readBoolean()
        // Each message overwrites the stored setting, and the previous value is never read.
        MineConnectSettings.setBooleanForType(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED, isEnabled)
    }
}
