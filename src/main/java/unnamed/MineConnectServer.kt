/*
 * Starts and stops the connection service. The startup order is: open the database, set up
 * encryption, open the public client socket, run the registration checker on its own thread, send
 * start push notifications, then begin log reading. Shutdown clears the running flags and stops
 * the socket and the log reader.
 */
package unnamed

import database.MineDB

import java.util.logging.Level
import java.util.logging.Logger

import kotlin.concurrent.thread

import tcp.TCPSocketManager
import tcp.messageDecider.ExternMessageHandleDecider

import utility.EncryptionManager
import utility.LogReader
import utility.PushNotificationManager
import utility.RegistrationChecker

class MineConnectServer {
    companion object {
        /**
         * Evaluated once, on first access to this companion, so it uses the plugin's logger only
         * if shared was already set then; otherwise it uses the global logger.
         */
        val logger = MineConnectServerPlugin.shared?.logger ?: Logger.getGlobal()
        var publicSocket : TCPSocketManager? = null

        val externalVersion = byteArrayOf(0,0, 5)

        var isRunning = true

        @JvmStatic
        fun main(args: Array<String>) {
            logger.log(Level.INFO, "Starting connection service")
            // Prints the three version bytes joined by dots, here 0.0.5.
            logger.log(Level.INFO, "Version ${externalVersion[0]}.${externalVersion[1]}.${externalVersion[2]}")

            logger.log(Level.INFO, "Connecting to database")
            MineDB.init()

            logger.log(Level.INFO, "Setup encryption")
            EncryptionManager.setup()

            logger.log(Level.INFO, "Start public socket to connect with clients")
            // Listens on port 4711 and gives the same version bytes to the socket and to its
            // message decider.
            publicSocket = TCPSocketManager(4711, externalVersion, ExternMessageHandleDecider(externalVersion), false)
            publicSocket?.start()

            logger.log(Level.INFO, "Start service for Mojang-Auth tokens")
            // The checker runs on a separate thread so that it does not block the steps after it.
            thread(start = true) {
                RegistrationChecker().start()
            }

            logger.log(Level.INFO, "Sending push notifications for server start")
            PushNotificationManager.sendServerStartPushNotifications()

            logger.log(Level.INFO, "Started MineConnectServer")
            LogReader.startReading()
        }

        fun stop(){
            isRunning = false
            logger.log(Level.INFO, "Stopping Server")

            publicSocket?.stop()

            // The checker has no stop method here; clearing its flag is how it is told to end.
            RegistrationChecker.isRunning = false

            LogReader.stopReading()
        }
    }
}
