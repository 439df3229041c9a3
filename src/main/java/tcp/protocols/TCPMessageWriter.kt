package tcp.protocols

import java.io.DataOutputStream

import kotlin.Pair

import tcp.TCPMessageHeader

interface TCPMessageWriter {
    var header: TCPMessageHeader

    /** Writes the message; returns true while there is more to write.
     *  */
    fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean
}
