/*
 * Answers a console-lines request by reading two bytes from a payload that may be encrypted: how
 * many lines and an offset. It then makes sure LogReader is running and copies the matching recent
 * lines into consoleLinesToWrite. write sends each copied line as its own message through
 * ConsoleLineWriter and empties the list, so write has nothing to send unless read ran first.
 */
package tcp.tcpMessageHandler.administration

import java.io.DataInputStream
import java.io.DataOutputStream
import java.util.ArrayList

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.tcpMessageWriter.administration.ConsoleLineWriter

import unnamed.DebugPrinter

import utility.ConsoleLine
import utility.EncryptedStreamBuffer
import utility.LogReader

class ConsoleLinesHandler(val username : String) : TCPMessageHandler {
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONSOLE_LINE.code)
    /**
     * Each read replaces this list with a new copy, and write drains it.
     */
    private var consoleLinesToWrite = ArrayList<ConsoleLine>()
    override val supportsEncryption = true

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val buffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val lines = buffer.readByte()
        // Both bytes are signed, so a value above 127 on the wire arrives as a negative number.
        val offset = buffer.readByte().toInt()
        // LogReader is started only while canBreak is false, and the lines are fetched only after
        // that.
        if (!LogReader.canBreak) {
            LogReader.startReading()
        }

        consoleLinesToWrite = ArrayList(LogReader.last(lines.toInt(), offset))
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        // The list is drained from the front, so lines go out in the order LogReader.last returned
        // them.
        while (consoleLinesToWrite.size > 0) {
            DebugPrinter.print("Writing new console line after request")
            ConsoleLineWriter(consoleLinesToWrite.first()).write(outputStream, keyAndNonce)
            consoleLinesToWrite.removeAt(0)
        }

        return false
    }
}
