/*
 * Sends the server public key string, encoded as UTF-16, as a raw unencrypted payload. Its size is
 * fixed in the header at construction, and write emits only the payload.
 */
package tcp.tcpMessageWriter

import java.io.DataOutputStream
import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter
import utility.EncryptionManager

internal class PublicKeySender() : TCPMessageWriter {
    /**
     * Java's UTF-16 charset prepends a two-byte byte order mark, so a 10-character key gives 22
     * bytes.
     */
    private val keyPayload: ByteArray = EncryptionManager.publicKeyString.toByteArray(Charsets.UTF_16)
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(
        opCode = ExternalOpCode.Out.PUBLIC_KEY_REPLY.code,
        payloadSize = keyPayload.size.toShort()
    )

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        // send
        outputStream.write(keyPayload)
        return false
    }
}
