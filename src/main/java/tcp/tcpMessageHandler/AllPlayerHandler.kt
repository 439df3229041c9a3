/*
 * Streams one player-info message per user. read loads all users sorted by last-online date and
 * takes the first as current; each write sends the current user's string, then advances, so read
 * must come before write and the caller repeats write until it returns false. If the lookup for
 * the current user gives null, write returns false without writing or advancing.
 */
package tcp.tcpMessageHandler

import database.models.User
import database.models.Users

import java.io.DataInputStream
import java.io.DataOutputStream

import kotlin.Pair

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler

import unnamed.DebugPrinter

import utility.encrypted

class AllPlayerHandler : TCPMessageHandler {
    override val supportsEncryption: Boolean = true
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.PLAYER_INFO_REPLY.code)

    /**
     * Used as a queue: setNextUser takes from the front, so the sort order from read is the send
     * order.
     */
    private var users = arrayListOf<User>()
    private var currentUser: User? = null
    private val charset = Charsets.UTF_16

    private fun setNextUser(){
        val user = users.firstOrNull()
         DebugPrinter.print("Set user: ${user?.id}")
        if(user !== null) users.removeAt(0)
        currentUser = user
    }

    // Returns true while further users remain to be sent.
    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        DebugPrinter.print("Sending player info for player: ${currentUser?.id?.value ?: -1}")
        // With no current user the id -1 is looked up, and a null result ends the stream.
        val messageString = Users.getStringToSendFrom(currentUser?.id?.value ?: -1) ?: return false
        val messageBytes = messageString.toByteArray(charset = charset)

        DebugPrinter.print("Writing user: ${currentUser?.id}")
        val payload = messageBytes.encrypted(keyAndNonce)
        // Set after encryption so the header carries the length of the bytes actually written.
        header.payloadSize = payload.size
        header.writeSelfTo(outputStream)
        outputStream.write(payload)

        setNextUser()
        return currentUser != null
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        users = Users.getUsersSortedByLastOnlineDate()
        setNextUser()
    }
}
