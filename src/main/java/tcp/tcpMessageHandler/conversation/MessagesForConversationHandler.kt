/*
 * Serves a page of messages from one conversation. read decodes three ints (conversation id,
 * message count, offset) from the payload and loads that conversation into the conversations field
 * only if the request passes the membership check. write then hands that field to
 * ConversationWithMessagesWriter, so read must run before write. If the check fails, write sends
 * whatever list is already stored, which starts out empty.
 */
package tcp.tcpMessageHandler.conversation

import database.models.Conversation
import database.models.Conversations
import database.models.Users
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.tcpMessageWriter.ConversationWithMessagesWriter
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer

class MessagesForConversationHandler(private val username: String) : TCPMessageHandler {

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONVERSATION_WITH_MESSAGES.code)

    override val supportsEncryption: Boolean = true

    /**
     * Shared between read and write; only replaced when the check in read passes.
     */
    private var conversations = emptyList<Conversation>()
    var id: Int = 0
        private set



    class Model(
        val conversationId: Int,
        val nameA : String?,
        val nameB: String?,
        val messages: List<MessageModel>
    )

    class MessageModel(val usernameFrom: String?, val usernameTo: String?, val message: String, val date: Long)


    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        /**
         * The three ints must be read in this order: id, then count, then offset.
         */
        val id = encryptedStreamBuffer.readInt()
        val numberOfMessages = encryptedStreamBuffer.readInt()
        val offset = encryptedStreamBuffer.readInt()

        /**
         * An id of 0 skips the membership check. Otherwise the user's id must resolve and its
         * conversation ids must contain the requested id; any null along the chain makes the
         * comparison with true fail. Example: the user belongs to [3, 7] and asks for 5, so
         * nothing is loaded.
         */
        if (id == 0 || Users.getIdOf(username)?.let { Conversations.getConversationIds(it) }?.contains(id) == true) {
            conversations = Conversations.getConversationWithMessages(id, numberOfMessages, offset)
        }
        DebugPrinter.print(conversations.toString())
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        return ConversationWithMessagesWriter(conversations).write(outputStream, keyAndNonce)
    }
}
