/*
 * Listens on a port from a background thread and gives each accepted socket its own
 * TCPConnectionManager running on its own thread. Connections live in a CopyOnWriteArrayList, so
 * broadcasts, pruning and additions can run from different threads, and iteration works on a
 * snapshot. start publishes this instance as current, which connection managers call to prune
 * closed entries. stop ends the accept loop by closing the server socket and closes every
 * connection.
 */
package tcp

import java.net.BindException
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level

import kotlin.concurrent.thread

import okhttp3.internal.Util

import tcp.protocols.TCPMessageHandler
import tcp.protocols.TCPMessageHandlerDecider

import unnamed.MineConnectServer

class TCPSocketManager(
    private val port: Int,
    private val version: ByteArray,
    private val decider: TCPMessageHandlerDecider,
    private val isInternal: Boolean = false
) {

    private var socket: ServerSocket? = null

    private var connected = true
    private var isRunning = true

    val connections: CopyOnWriteArrayList<TCPConnectionManager>

    init {
        connections = CopyOnWriteArrayList()
    }

    fun start() {
        // Set before the listening thread starts; if several managers are started, the last one
        // started becomes current.
        current = this
        MineConnectServer.logger.log(Level.INFO, "Starting socket on port: $port")
        thread {
            try {
                // Created inside the thread, so a port already in use surfaces as the
                // BindException caught below.
                socket = ServerSocket(port)

                while (isRunning) {

                    val newSocket = socket?.let {
                       // Blocks until a client connects; closing the server socket from stop makes
                       // this throw, which lands in the general catch.
                       it.accept()
                    }
                    newSocket?.let {
                        val connection = TCPConnectionManager(
                            socket = newSocket,
                            version = version,
                            connected = isInternal
                        )
                        this.connections.add(
                            connection
                        )
                        // connection.start blocks for the life of the connection, so each client
                        // gets its own thread.
                        thread { connection.start() }
                    }
                }

            } catch (e: BindException) {
                MineConnectServer.logger.log(Level.WARNING, "Address is already in use. Is a other instance of the server running or a other program using the same port?")
                this.stop()
            } catch (e: Exception) {
                MineConnectServer.logger.log(Level.WARNING, "Socket closed exception")
            }
        }
    }

    /**
     * Drops every entry whose connected flag is false, so closeConnection must clear the flag
     * before calling this.
     */
    fun removeOldConnections() {
        synchronized(this) {
            connections.removeAll {
                !it.connected
            }
        }
    }

    fun stop() {
        MineConnectServer.logger.log(Level.WARNING, "Stopping communication ")
        connected = false
        // Cleared before the server socket is closed, so the loop does not continue after accept
        // fails.
        isRunning = false
        socket?.let { Util.closeQuietly(it) }
        // Each closeConnection calls removeOldConnections, but forEach walks a snapshot of the
        // list, so those removals do not disturb it.
        connections.forEach { it.closeConnection() }
    }

    /**
     * Tells all connections to send this message, when messages should be delivered to a user
     */
    fun enqueue(handler: TCPMessageHandler, userToName: String? = null, userFromName: String? = null) {
        // The same handler instance is written by each matching connection in turn, each applying
        // its own username filter.
        connections.forEach { it.enqueue(handler, userToName, userFromName) }
    }

    companion object {
        var current: TCPSocketManager? = null
    }

}
