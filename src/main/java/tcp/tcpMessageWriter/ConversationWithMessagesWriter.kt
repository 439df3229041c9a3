/*
 * Turns a list of conversation rows into one JSON reply and writes it encrypted after the header.
 * The reply holds the conversation id, two usernames and one message model per row, all taken from
 * the first row except the messages.
 */
package tcp.tcpMessageWriter

import com.google.gson.Gson
import database.models.Conversation
import database.models.Messages
import database.models.Users
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import tcp.tcpMessageHandler.conversation.MessagesForConversationHandler
import unnamed.DebugPrinter
import utility.encrypted

class ConversationWithMessagesWriter(private val conversations: List<Conversation>) : TCPMessageWriter {
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONVERSATION_WITH_MESSAGES.code)
    override fun write(
        outputStream: DataOutputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?,
    ): Boolean {
        // An empty list writes nothing, not even a header, and still returns false.
        if (conversations.isNotEmpty()) {
            // A null user id is passed to the user lookup as -1.
            val usernameA = Users.getUserBy(conversations.first().userAId ?: -1)?.username
            val usernameB = Users.getUserBy(conversations.first().userBId ?: -1)?.username

            // The lambda always returns a model, so mapNotNull drops nothing. A row whose message
            // is not found still yields a model with null usernames, empty text and date 0.
            val messages = conversations.mapNotNull {
                val msg = Messages.getMessageBy(it.messageId)
                DebugPrinter.print("Creating date: " + msg?.creationDate)
                MessagesForConversationHandler.MessageModel(
                    usernameFrom = Users.getUserBy(msg?.userIdFrom ?: -1)?.username,
                    usernameTo = Users.getUserBy(msg?.userIdTo ?: -1)?.username,
                    message = msg?.message ?: "",
                    msg?.creationDate ?: 0L
                )
            }

            DebugPrinter.print("Sending messages: $messages, username: $usernameA, username: $usernameB")
            val send = MessagesForConversationHandler.Model(
                conversations.first().conversationId,
                usernameA, usernameB, messages
            )
            DebugPrinter.print("Model: $send")
            val str = Gson().toJson(send)
            DebugPrinter.print("JSON: $str")
            val bytes = str.encrypted(keyAndNonce)
            // The payload size is the length of the encrypted JSON and is assigned before the
            // header is written.
            header.payloadSize = bytes.size
            header.writeSelfTo(outputStream)
            outputStream.write(bytes)
        }

        return false
    }
}
