/*
 * Handles a chat message from a client by decrypting a JSON payload into Model, verifying the
 * sender, storing the message and its conversation, and then delivering it. A missing or empty
 * toUsername means global chat, which goes to the plugin's global chat and a chat push event. Any
 * other recipient gets the plugin's private chat and a private push event when that user exists.
 * In both cases, if MineConnectServer.publicSocket is set, the conversation is enqueued on it with
 * a NullReader.
 */
package tcp.tcpMessageReader

import com.google.gson.Gson
import database.models.Conversations
import database.models.Messages
import database.models.User
import database.models.Users
import java.io.DataInputStream
import galtaVik.PluginCommunication
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.protocols.TCPMessageReader
import tcp.tcpMessageWriter.ConversationWithMessagesWriter
import unnamed.DebugPrinter
import unnamed.MineConnectServer
import utility.EncryptedStreamBuffer
import utility.PushNotificationManager

class NewChatMessageReader(private val username: String) : TCPMessageReader {
    /**
     * Gson fills this from the JSON payload. If the payload has no toUsername, the field stays
     * null.
     */
    class Model(
        val conversationId: Int,
        val fromUsername: String,
        val toUsername: String?,
        val message: String,
        val date: Double
    )

    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        DebugPrinter.print("")
        DebugPrinter.print("=====")
        DebugPrinter.print("Handeling new chat message from client")
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val dataString: String = encryptedStreamBuffer.readStringAsUTF8()
        DebugPrinter.print("DataString: $dataString")
        val model: Model = Gson().fromJson(dataString, Model::class.java)
        DebugPrinter.print("Created model form json string $dataString")
        val sender: User?
        val toUsername: String?
        val toUserId: Int?
        val newMessageId: Int
        val conversationId: Int
        /**
         * The sender counts only if fromUsername names an existing user and equals this
         * connection's username, so a client cannot post under another user's name.
         */
        sender = Users.getUserBy(model.fromUsername)?.takeIf { it.username == username }
        /**
         * Both branches return early. A sender who may not write, or a missing sender, ends
         * handling before anything is stored.
         */
        sender?.let {
            if (!it.isAllowedToWriteToChat()) {
                DebugPrinter.print("User is not allowed to write to chat. Ignoring attempt...")
                return
            }
        } ?: run {
            DebugPrinter.print("Messages without a sender will be ignored")
            return
        }
        if (model.toUsername != null) {
            toUsername = model.toUsername
            // An unknown recipient name leaves toUserId null, and that null is passed as is to
            // Messages.add and Conversations.writeToConversation.
            toUserId = Users.getIdOf(toUsername)
        } else {
            toUsername = null
            toUserId = null
        }
        newMessageId = Messages.add(sender.id.value, toUserId, model.message)
        conversationId = Conversations.writeToConversation(newMessageId, sender.id.value, toUserId)
        /**
         * The conversation is read back after the message and conversation are written, so the
         * enqueued writer is built from the stored state.
         */
        val conversations = Conversations.getConversationWithMessages(conversationId, 1, 0)
        /**
         * An empty string is treated like null, so {"toUsername":""} also counts as global chat.
         * The global enqueue below passes null for both names.
         */
        if (toUsername == null || toUsername.isEmpty()) {
            PluginCommunication.writeToGlobalChat(model.message, sender.username)
            PushNotificationManager.sendChatEvent(
                sender.id.value,
                sender.username,
                model.message
            )
            if (MineConnectServer.publicSocket != null) {
                MineConnectServer.publicSocket!!.enqueue(
                    TCPMessageHandlerBuilder(
                        ConversationWithMessagesWriter(conversations),
                        NullReader(),
                        true
                    ),
                    null,
                    null
                )
            }
        } else {
            val user = Users.getUserBy(toUsername)

            // If the recipient does not exist, plugin and push delivery are skipped, but the
            // enqueue below still happens.
            if (user != null) {
                PluginCommunication.writePrivateChat(model.message, user.username, sender.username)
                PushNotificationManager.sendPrivateChatEvent(
                    user.id.value,
                    sender.id.value,
                    sender.username,
                    model.message
                )
            }

            if (MineConnectServer.publicSocket != null) {
                MineConnectServer.publicSocket!!.enqueue(
                    TCPMessageHandlerBuilder(
                        ConversationWithMessagesWriter(conversations),
                        NullReader(),
                        true
                    ),
                    model.toUsername,
                    model.fromUsername
                )
            }
        }
        DebugPrinter.print("=====")
        DebugPrinter.print("")
    }
}
