/*
 * Runs one accepted client socket. start opens data streams and runs a blocking read loop on the
 * calling thread; each pass reads a header and dispatches on its opcode. Private-key, handshake,
 * auth-token and public-key-request messages are handled inline, and any other opcode is handled
 * only after a valid auth token, through FireWall and the decider. Replies go out through enqueue,
 * which also serves broadcasts from TCPSocketManager. privatePair and username are set by earlier
 * messages and used by later reads, writes and enqueue's user filter; any failure ends in
 * closeConnection.
 */
package tcp

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.net.ConnectException
import java.net.Socket
import java.net.SocketException

import okhttp3.internal.Util

import tcp.messageDecider.ExternMessageHandleDecider
import tcp.messageDecider.FireWall
import tcp.opCode.ExternalOpCode
import tcp.protocols.TCPMessageHandler
import tcp.protocols.TCPMessageHandlerBuilder
import tcp.tcpMessageHandler.connectionSetup.AuthTokenHandler
import tcp.tcpMessageReader.NullReader
import tcp.tcpMessageReader.PrivateKeyReader
import tcp.tcpMessageWriter.AuthTokenWriter
import tcp.tcpMessageWriter.ConnectionAcceptedWriter
import tcp.tcpMessageWriter.HandshakeWriter
import tcp.tcpMessageWriter.PublicKeySender

import unnamed.DebugPrinter
import unnamed.MineConnectServer

/**
 * TCPSocketManager passes its isInternal flag as the initial connected value, but start sets it to
 * true once the streams open.
 */
class TCPConnectionManager(
    private val socket: Socket,
    private val version: ByteArray,
    var connected: Boolean = false
) {

    private var inputStream: DataInputStream? = null
    private var outputStream: DataOutputStream? = null

    /**
     * Null until a PRIVATE_KEY message yields a pair. It is then passed to every handler read and
     * to encrypted writes, and each new PRIVATE_KEY message replaces it.
     */
    private var privatePair: Pair<ByteArray, ByteArray>? = null

    /**
     * Overwritten by each AUTH_TOKEN message, so a later token that fails validation closes the
     * gate again; it gates every opcode not handled inline.
     */
    private var isConnectionVerified = false

    /**
     * Empty until an AUTH_TOKEN message is read; enqueue compares message sender and receiver
     * names against it.
     */
    var username = ""
    private var decider: ExternMessageHandleDecider = ExternMessageHandleDecider(MineConnectServer.externalVersion)

    /**
     * Blocks until the read loop ends. reading catches its own exceptions, so these catch blocks
     * only cover opening the streams.
     */
    fun start() {
        try {
            this.inputStream = DataInputStream(socket.getInputStream())
            this.outputStream = DataOutputStream(socket.getOutputStream())
            this.connected = true
            DebugPrinter.print("Start reading")
            reading()
        } catch (ce: ConnectException) {
            connected = false
            DebugPrinter.print("Connection closed by ConnectException")
            TCPSocketManager.current?.removeOldConnections()
        } catch (e: SocketException) {
            connected = false
            TCPSocketManager.current?.removeOldConnections()
            DebugPrinter.print("Connection closed by SocketException")
        }
    }

    /**
     * connected is cleared before pruning so that removeOldConnections drops this instance;
     * closing a socket stream closes the socket, which makes a read blocked on another thread
     * fail.
     */
    fun closeConnection() {
        DebugPrinter.print("MineConnect: Stopping communication with server...")
        connected = false
        inputStream?.let { Util.closeQuietly(it) }
        outputStream?.let { Util.closeQuietly(it) }
        TCPSocketManager.current?.removeOldConnections()
    }


    private fun reading() {
        try {
            // Exits once closeConnection clears connected, including when it is called from inside
            // a branch of this loop.
            while (connected && this.inputStream != null) {
                this.inputStream!!.let { inputStream ->
                    val header: TCPMessageHeader = TCPMessageHeader.from(inputStream)

                    if (header.opCode == ExternalOpCode.In.PRIVATE_KEY.code) {

                        val reader = PrivateKeyReader()
                        // The reader receives the current pair (null on the first key message),
                        // and its result replaces the stored pair; a null result ends the
                        // connection.
                        reader.read(header, inputStream, privatePair)
                        privatePair = reader.pairOfKeyAndNonce

                        if (privatePair != null) {
                            // send connection is accepted
                            this.enqueue(TCPMessageHandlerBuilder(ConnectionAcceptedWriter(), NullReader(), false))
                        } else {
                            DebugPrinter.print("No key - abort connection")
                            closeConnection()
                        }

                    } else if (header.opCode == ExternalOpCode.In.HANDSHAKE.code) {

                        // Replies with this server's version bytes; nothing is read from the
                        // payload here.
                        val handler = TCPMessageHandlerBuilder(HandshakeWriter(version), NullReader(), false)
                        this.enqueue(handler)

                    } else if (header.opCode == ExternalOpCode.In.AUTH_TOKEN.code) {

                        val handler = AuthTokenHandler()
                        handler.read(header, inputStream, privatePair)

                        // Username is copied into both this manager and the decider before any
                        // gated opcode can be dispatched.
                        this.isConnectionVerified = handler.isValidated
                        this.username = handler.username
                        decider.username = handler.username
                        DebugPrinter.print("Created connection for $username")

                        // The same handler that read the token is written back as the reply; the
                        // long token, if any, follows it, so the client sees the short token
                        // first.
                        this.enqueue(handler)
                        // after the short token, also send the long lasting one if requested
                        if (handler.shouldWriteLongAuthToken) {
                            this.enqueue(
                                TCPMessageHandlerBuilder(AuthTokenWriter(handler.longAuthToken), NullReader(), true)
                            )
                        }

                    } else if (header.opCode == ExternalOpCode.In.PUBLIC_KEY_REQUEST.code) {
                        this.enqueue(TCPMessageHandlerBuilder(PublicKeySender(), NullReader(), false))
                    } else {
                        // Example: if a client sends a gated opcode before any AUTH_TOKEN, it gets
                        // a fresh AuthTokenHandler written back, and then the connection is
                        // closed.
                        if (isConnectionVerified) {
                            val firewall = FireWall(username, inputStream)
                            if (firewall.isAllowedToSend(header.opCode)) {
                                // The decider picks a handler for the opcode, which reads the
                                // payload and is then written back to this client only, since no
                                // user names are given.
                                val handler = decider.decideFor(header.opCode)
                                handler.read(header, inputStream, privatePair)
                                DebugPrinter.print("=== End Reading ${header.opCode} ===")
                                // echo back
                                enqueue(handler)
                            }
                        } else {
                            DebugPrinter.print("Invalid auth token for opcode " + header.opCode + " - stopping communication with client")
                            // we reached here because, we have got a other op code
                            // but it was not verified.
                            enqueue(AuthTokenHandler())
                            closeConnection()
                        }
                    }

                    // Checked after every message, whatever branch ran.
                    if (!socket.isBound) {
                        DebugPrinter.print("Connection got invalid (isBound = false)")
                        closeConnection()
                    }
                }
            }
        } catch (e: SocketException) {
            DebugPrinter.print("MineConnect: Lost connection to MineConnect-Server")
            closeConnection()
        } catch (e: EOFException) {
            DebugPrinter.print("MineConnect: Error while reading bytes. Lost connection to MineConnect-Server")
            closeConnection()
        } catch (e: Exception) {
            DebugPrinter.print("MineConnect: Error while handling a message: $e")
            closeConnection()
        }
    }

    /**
     * Example with username "a": to="b", from="a" is sent; to="b", from=null is skipped; with both
     * null, it is sent to every connection.
     */
    fun enqueue (handler: TCPMessageHandler, userToName: String? = null, userFromName: String? = null) {
        // when should this message be sent to this user?
        val isForThisUser = run {
            var shouldSend = false
            // send when this user is the receiver or the sender, or when no one is specified
            if (userToName != null && userToName == this.username) {
                shouldSend = true
            }
            if (userFromName != null && userFromName == this.username) {
                shouldSend = true
            }
            if (userFromName == null && userToName == null) {
                shouldSend = true
            }
            shouldSend
        }

        // An opcode of -1 is never written. The lock on this instance serializes writes from the
        // reading thread and from broadcast calls, so two messages cannot interleave on the
        // stream.
        if (handler.header.opCode != (-1).toByte() && isForThisUser) {
            try {
                synchronized(this) {
                    if (handler.header.opCode != (-1).toByte()) {
                        // With no output stream yet, nothing is written and no message is logged.
                        outputStream?.let {
                            var shouldWriteAgain: Boolean
                            do {
                                // In the encryption branch, writeSelfTo is not called here, and
                                // only handler.write runs, with privatePair. Either way, writing
                                // repeats for as long as write returns true.
                                shouldWriteAgain = if (handler.supportsEncryption) {
                                    handler.write(it, privatePair)
                                } else {
                                    handler.header.writeSelfTo(it)
                                    handler.write(it, null)
                                }
                            } while (shouldWriteAgain)
                            DebugPrinter.print("=== End writing ${handler.header.opCode} ===")
                        }
                    }
                }
            } catch (e: SocketException) {
                DebugPrinter.print("MineConnect TCPConMan enqueue: Lost connection to Socket")
                DebugPrinter.print(e.message ?: "no message")
                closeConnection()
                // now we have successfully removed dead connection
            } catch (e: EOFException) {
                DebugPrinter.print("MineConnect TCPConMan enqueue: Error while reading bytes. Lost connection...")
                DebugPrinter.print(e.message ?: "no message")
                closeConnection()
                // now we have successfully removed dead connection
            }
        } else {
            // Also reached when the opcode is -1, even if the message targets this user.
            DebugPrinter.print("Message ${handler.header.opCode} is not for $username. Skipped sending")
        }
    }

}
