/*
 * Stores an Android push token taken from an encrypted "token,username" payload, but only for the
 * user this reader was created for.
 */
package tcp.tcpMessageReader

import database.models.Users
import java.io.DataInputStream
import tcp.TCPMessageHeader
import tcp.protocols.TCPMessageReader
import unnamed.DebugPrinter
import utility.EncryptedStreamBuffer

class PushNotificationTokenAndroidReader(private val username: String) : TCPMessageReader{
    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val encryptedStreamBuffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val string = encryptedStreamBuffer.readString()

        val parts = string.split(',')
        // A payload without a comma is dropped silently. Parts after the second one are ignored.
        if (parts.count() < 2) return

        val token = parts[0]
        val username = parts[1]

        DebugPrinter.print("Setting android pushtoken for user")
        val userBy = Users.getUserBy(username)
        // The name in the payload must exist and equal the connection's username. For example,
        // "t1,alex" is stored on alex's connection but not on bob's.
        if ( userBy !== null && username == this.username ) {
            userBy.setAndroid(token)
        }
    }
}
