/*
 * Forms one handler from a separate writer and reader, passing each write or read straight to
 * them. The header reference is taken from the writer once at construction, so reassigning header
 * here does not reassign the writer's own property.
 */
package tcp.protocols

import java.io.DataInputStream
import java.io.DataOutputStream

import kotlin.Pair

import tcp.TCPMessageHeader

class TCPMessageHandlerBuilder(private val writer: TCPMessageWriter, private val reader: TCPMessageReader, override val supportsEncryption: Boolean) : TCPMessageHandler {
    override var header: TCPMessageHeader = writer.header

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean = writer.write(outputStream, keyAndNonce)

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) = reader.read(header, inputStream, keyAndNonce)

}
