/*
 * Answers an authentication-status request for username: read looks up the stored verify status
 * and write sends its code as the payload, encrypted when a key and nonce are given. If read was
 * not called or the lookup gave null, write sends nothing. write always returns false, so one call
 * ends the exchange.
 */
package tcp.tcpMessageHandler

import database.models.Users

import java.io.DataInputStream
import java.io.DataOutputStream

import kotlin.Pair

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler

import unnamed.DebugPrinter

import utility.encrypted
import utility.MojangVerifyStatus

class AuthenticationStatusHandler(val username: String) : TCPMessageHandler {
    override val supportsEncryption: Boolean = true
    /**
     * The size 0 is a starting value; write replaces it with the encrypted payload length before
     * sending.
     */
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(ExternalOpCode.Out.AUTHENTICATION_STATUS_REPLY.code, 0)

    private var isVerifiedStatus: MojangVerifyStatus? = null

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        isVerifiedStatus = Users.getVerifiedStatusFor(username)
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        isVerifiedStatus?.let {
            val payload = it.code.encrypted(keyAndNonce)
            header.payloadSize = payload.size
            header.writeSelfTo(outputStream)
            DebugPrinter.print("Answering for authentication status request for $username")
            DebugPrinter.print(it.code.toString())
            outputStream.write(payload)
        }
        return false
    }
}
