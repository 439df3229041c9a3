package tcp.tcpMessageReader

import database.models.Conversations
import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import utility.EncryptedStreamBuffer

class DeleteConversationReader: TCPMessageReader {
    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val conversationId = encryptedStreamBuffer.readInt()
        Conversations.delete(conversationId)
    }
}
