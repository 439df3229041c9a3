/*
 * Contract for consuming one message's body after its header is parsed, given an optional
 * key-and-nonce pair.
 */
package tcp.protocols

import java.io.DataInputStream

import kotlin.Pair

import tcp.TCPMessageHeader

interface TCPMessageReader {
    /** Reads the payload only.
     *  */
    fun read(header: TCPMessageHeader,inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?)
}
