/*
 * Decrypts one string from the payload, logs it and passes it unchanged to
 * PluginCommunication.writeMineConnectMessage.
 */
package tcp.tcpMessageReader

import java.io.DataInputStream
import galtaVik.PluginCommunication
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer

class MineConnectMessageReader : TCPMessageReader {
    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        // This reader uses readString, while NewChatMessageReader uses readStringAsUTF8. The text
        // is forwarded without parsing or checks.
        val message = encryptedStreamBuffer.readString()
        DebugPrinter.print("MineConnectMessage: $message")
        PluginCommunication.writeMineConnectMessage(message)
    }
}
