/*
 * Sends one console line to a client: serializes it to JSON with Gson, encrypts it with the given
 * key and nonce, then writes a short header followed by the ciphertext.
 */
package tcp.tcpMessageWriter.administration

import com.google.gson.Gson

import java.io.DataOutputStream

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageWriter

import utility.ConsoleLine
import utility.encrypted

class ConsoleLineWriter(private val line: ConsoleLine) : TCPMessageWriter {
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONSOLE_LINE.code)


    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val message = Gson().toJson(line)
        val ciphertext = message.encrypted(keyAndNonce)
        // The header carries the payload length, so it must be set to the encrypted size before
        // the header is written; the plaintext JSON length would be wrong.
        header.payloadSize = ciphertext.size

        header.writeSelfTo(outputStream)
        outputStream.write(ciphertext)
        return false
    }

}
