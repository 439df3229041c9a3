/*
 * Runs a console command on behalf of username and reports the outcome. read decodes the command
 * string and executes it only when a server operator has exactly that name; write then sends a
 * single byte, 1 for success and 0 otherwise. wasSuccessful starts false, so a non-operator or a
 * write before read gives 0, and write returns false after this one reply.
 */
package tcp.tcpMessageHandler

import java.io.DataInputStream
import java.io.DataOutputStream

import kotlin.Pair

import org.bukkit.Bukkit

import galtaVik.PluginCommunication

import tcp.TCPMessageHeader
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler

import unnamed.DebugPrinter

import utility.EncryptedStreamBuffer
import utility.encrypted

class ConsoleCommandHandler(val username: String) : TCPMessageHandler {
    override var header: TCPMessageHeader = TCPMessageHeader.shortHeader(ExternalOpCode.Out.CONSOLE_COMMAND_REPLY.code)
    override val supportsEncryption: Boolean = true

    /**
     * Stays false unless read found a matching operator and the command reported success.
     */
    private var wasSuccessful: Boolean = false

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?): Boolean {
        val payload = (if(wasSuccessful) 1 else 0).toByte().encrypted(keyAndNonce)
        header.payloadSize = payload.size
        header.writeSelfTo(outputStream)
        DebugPrinter.print("Payload: $payload = $wasSuccessful")
        outputStream.write(payload)
        return false
    }

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val streamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val command = streamBuffer.readString()
        // Only server operators may run console commands
        Bukkit.getServer().operators.filter { it.name == username }.let {
            if(it.isNotEmpty()){
                // The command's own result becomes the reply, so an operator's failed command is
                // still sent as 0.
                wasSuccessful = PluginCommunication.executeCommand(command)
            }
        }
    }
}
