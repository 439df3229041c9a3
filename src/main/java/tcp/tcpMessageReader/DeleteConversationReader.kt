/*
 * Reads an encrypted conversation id and deletes that conversation only when it is among the
 * conversations of the user this reader was built for.
 */
package tcp.tcpMessageReader

import database.models.Conversations
import database.models.Users
import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import utility.EncryptedStreamBuffer

class DeleteConversationReader(private val username: String): TCPMessageReader {
    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val conversationId = encryptedStreamBuffer.readInt()
        // If the username has no id, the chain yields null, which does not equal true, so nothing
        // is deleted.
        if (Users.getIdOf(username)?.let { Conversations.getConversationIds(it) }?.contains(conversationId) == true) {
            Conversations.delete(conversationId)
        }
    }
}
