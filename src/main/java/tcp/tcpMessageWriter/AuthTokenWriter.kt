/*
 * Sends the auth token string under the SET_LONG_AUTH_TOKEN opcode, encrypted with the given key
 * and nonce, and always returns false.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import utility.encrypted

internal class AuthTokenWriter(val authToken: String) : TCPMessageWriter {

    override var header: TCPMessageHeader =
        TCPMessageHeader.shortHeader(opCode = ExternalOpCode.Out.SET_LONG_AUTH_TOKEN.code)

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val bytes = authToken.encrypted(keyAndNonce)
        // The size comes from the encrypted bytes, not from the token's length, and is assigned
        // before the header is written.
        header.payloadSize = bytes.size
        header.writeSelfTo(outputStream)
        outputStream.write(bytes)
        return false
    }
}
