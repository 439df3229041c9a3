/*
 * Reads the whole payload as raw bytes, ignoring the keyAndNonce argument, and derives a key and
 * nonce from those bytes with EncryptionManager.
 */
package tcp.tcpMessageReader

import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import utility.EncryptionManager

class PrivateKeyReader  : TCPMessageReader {

    /**
     * This stays null until read runs, and the derived pair is exposed only through this field.
     */
    var pairOfKeyAndNonce: Pair<ByteArray,ByteArray>? = null

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val bytes = ByteArray(header.totalLength - header.headerLength)
        inputStream.readFully(bytes,  0, header.totalLength - header.headerLength)
        pairOfKeyAndNonce = EncryptionManager.generatePrivateKeyAndNonceFrom(bytes)
    }

}
