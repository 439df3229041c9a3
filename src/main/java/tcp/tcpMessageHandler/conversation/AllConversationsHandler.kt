/*
 * Replies with the conversation ids that Conversations returns for the named user, sent as an
 * encrypted int array. write resolves the user's id, fetches the ids, encrypts them with the
 * session key and nonce, records the payload length in the header, then writes header and payload;
 * read does nothing.
 */
package tcp.tcpMessageHandler.conversation

import database.models.Conversations
import database.models.Users
import java.io.DataInputStream
import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import unnamed.DebugPrinter
import utility.encrypted

class AllConversationsHandler(
    val username: String
) :
    TCPMessageHandler {

    override val supportsEncryption: Boolean = true

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(ExternalOpCode.Out.ALL_CONVERSATIONS_REPLY.code)

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val id = Users.getIdOf(username)
        id?.let {
            val conversationIds = Conversations.getConversationIds(id)
                // A null id list returns at once with nothing written; an unknown user or a null
                // keyAndNonce also writes nothing.
                val listOfIds = conversationIds?: return@write false
                DebugPrinter.print(listOfIds.toString())
                keyAndNonce?.let {
                    val payload = listOfIds.toIntArray().encrypted(keyAndNonce)
                    DebugPrinter.print(listOfIds.toIntArray().toString())
                    DebugPrinter.print("List $listOfIds" )
                    // Must come before writeSelfTo so the header announces the encrypted length,
                    // not the plain one.
                    header.payloadSize = payload.size
                    header.writeSelfTo(outputStream)
                    outputStream.write(payload)
                }
        }

        // write returns false on every path, whether or not anything was sent.
        return false
    }

    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {

    }
}
