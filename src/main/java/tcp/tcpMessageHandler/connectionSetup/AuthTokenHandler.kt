/*
 * Checks a "username,token" string and replies with one boolean telling whether it was accepted.
 * read decodes the payload and sets username and isValidated through ordered checks: the app-clips
 * account, then the blacklist, then the whitelist with the stored token. For a valid
 * four-character token, read also stores a new 16-character token and queues a separate message
 * that carries it. write encrypts isValidated and sends it with a matching header, so read must
 * run first.
 */
package tcp.tcpMessageHandler.connectionSetup

import database.models.MineConnectSettingType
import database.models.MineConnectSettings
import database.models.Users

import java.io.DataInputStream
import java.io.DataOutputStream

import galtaVik.PluginCommunication

import tcp.TCPMessageHeader
import tcp.TCPSocketManager
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageWriter.AuthTokenWriter

import unnamed.DebugPrinter

import utility.EncryptedStreamBuffer
import utility.RandomString
import utility.encrypted

class AuthTokenHandler : TCPMessageHandler {
    override var header = TCPMessageHeader.shortHeader(ExternalOpCode.Out.AUTH_TOKEN_REPLY.code)
    override val supportsEncryption = true

    /**
     * This flag stays false when the payload does not split into exactly two parts.
     */
    var isValidated = false
    var shouldWriteLongAuthToken = false
    var longAuthToken = ""
    var username = ""

    override fun read(header: TCPMessageHeader, inputStream: DataInputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) {
        val buffer = EncryptedStreamBuffer(inputStream, header, keyAndNonce)
        val authTokenAndUsername = buffer.readString()
        DebugPrinter.print("AuhtTokenAndUsername received")
        val authTokenAndUsernameSplit = authTokenAndUsername.split(",")
        // For example, "name,1234" gives two parts, while "name" or "a,b,c" returns here with
        // username still empty.
        if (authTokenAndUsernameSplit.count() != 2) {
            return
        }

        val username = authTokenAndUsernameSplit[0]
        val authToken = authTokenAndUsernameSplit[1]
        this.username = username

        // The app-clips account is accepted only while its setting is enabled, and its password
        // comes from a system property that has a default. Later checks can still reset or keep
        // this result.
        if (MineConnectSettings.isEnabled(MineConnectSettingType.IS_ALL_CLIPS_ALLOWED) && username == "app_clips" && authToken == System.getProperty("mineconnect.appClipsPassword", "app_clips_password")) {
            isValidated = true
        }

        // A blacklisted name is rejected even if the app-clips check already accepted it.
        if (PluginCommunication.isPlayerBlacklisted(username)) {
            isValidated = false
            return
        }

        if (PluginCommunication.isPlayerWhiteListConform(username)) {
            DebugPrinter.print(username)
            DebugPrinter.print("Get authtoken for: $username")
            val requiredAuthToken = Users.getUserBy(username)?.authToken
            DebugPrinter.print("AuthToken that is required: " + if (requiredAuthToken == null) "none" else "present")
            // A missing or empty stored token returns here and leaves isValidated as the earlier
            // checks set it.
            if (requiredAuthToken == null || requiredAuthToken.isEmpty()) {
                return
            }
            DebugPrinter.print("Comparing auth token with database")
            if (requiredAuthToken == authToken) {
                DebugPrinter.print("Valid AuthToken")
                isValidated = true

                // A 4-character token is replaced by a newly generated long token
                if (authToken.length == 4) {
                    shouldWriteLongAuthToken = true
                    longAuthToken = RandomString(16).nextString()
                    Users.getUserBy(username)?.setMCAuthToken(longAuthToken)

                    // The new token travels in its own queued message with a NullReader, so write
                    // still replies with only the boolean.
                    TCPSocketManager.current?.enqueue(
                        handler = TCPMessageHandlerBuilder(
                            writer = AuthTokenWriter(longAuthToken),
                            reader = NullReader(),
                            supportsEncryption = true,
                        ),
                        userToName = username,
                    )
                }
            }
        }
    }

    override fun write(outputStream: DataOutputStream, keyAndNonce: Pair<ByteArray, ByteArray>?) : Boolean {
        val data = isValidated.encrypted(keyAndNonce)

        header.payloadSize = data.size
        header.writeSelfTo(outputStream)

        outputStream.write(data)

        return false
    }
}
