/*
 * Decrypts a comma-separated payload of token and username, records the pair with
 * Registrations.add and creates a user with that name through Users.create. A payload without a
 * comma is only logged.
 */
package tcp.tcpMessageReader

import database.models.Registrations
import database.models.Users
import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer

class AuthenticationReader : TCPMessageReader {
    override fun read(
        header: TCPMessageHeader,
        inputStream: DataInputStream,
        keyAndNonce: Pair<ByteArray, ByteArray>?
    ) {
        val encryptedStreamBuffer =
            EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val dataString = encryptedStreamBuffer.readString()
        // A comma means split yields at least two parts, so indexes 0 and 1 exist. Text after a
        // second comma is ignored, so "abc,steve,x" gives token "abc" and username "steve".
        if (dataString.contains(",")) {
            val splittedString = dataString.split(",")
            val username = splittedString[1]
            val token = splittedString[0]
            Registrations.add(username, token)
            Users.create(username)
            DebugPrinter.print("Registered new user for Mojang-verification")
        } else {
            DebugPrinter.print("Invalid AuthReader payload: $dataString")
        }
    }
}
