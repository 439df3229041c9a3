/*
 * Connects MineConnect to the running Bukkit server. It broadcasts chat lines, delivers private
 * messages to online players, checks names against the server's whitelist and ban list, and runs
 * console commands. Every call reaches the server through MineConnectServerPlugin.shared, so the
 * chat calls do nothing when that or its server is null. Command execution hands the work to the
 * main server thread and blocks the caller on a shared latch until the work finishes.
 */
package galtaVik

import java.util.concurrent.CountDownLatch
import java.util.logging.Level

import org.bukkit.Server

import unnamed.DebugPrinter
import unnamed.MineConnectServer
import unnamed.MineConnectServerPlugin

import utility.replaceEmojiWithAscii

class PluginCommunication {
    companion object {
        /**
         * Replaced by each executeCommand call; the scheduled task counts it down once and the
         * caller waits on it.
         */
        var doneSignal = CountDownLatch(1)

        fun writeToGlobalChat(message: String, fromPlayer : String){
            // Goes to every online player; emoji in the message are converted to ASCII, but the
            // sender name is not.
            MineConnectServerPlugin.shared?.server?.broadcastMessage(
                "(MineConnect)<" + fromPlayer + ">: " + message.replaceEmojiWithAscii()
            )
        }

        fun writePrivateChat(message: String, toPlayerName: String, fromPlayerName : String) {
            DebugPrinter.print("Sending private message to minecraft for player: " + toPlayerName)
            // Only online players whose name equals the target exactly are matched; if none is
            // found, no message is sent.
            val player = MineConnectServerPlugin.shared?.server?.onlinePlayers?.filter{ it.name == toPlayerName }?.firstOrNull()
            player?.sendMessage("<MineConnect|Private>(" + fromPlayerName + ") " + message.replaceEmojiWithAscii())
        }

        fun writeMineConnectMessage(message: String){
            MineConnectServerPlugin.shared?.server?.broadcastMessage("(MineConnect): "+ message)
        }

        fun isPlayerWhiteListConform(name: String) : Boolean{
            // A null plugin or server makes this comparison false, so the name is then allowed,
            // just as when no whitelist is set.
            if (MineConnectServerPlugin.shared?.server?.hasWhitelist() == true){
               val whiteListedPLayersWithName = MineConnectServerPlugin.shared?.server?.whitelistedPlayers?.filter{ it.name == name}
               // Elvis binds tighter than >=, so this reads (count ?: 0) >= 1, and any matching
               // whitelist entry admits the name.
               if (whiteListedPLayersWithName?.count() ?: 0 >= 1){
                   return true
               } else {
                   MineConnectServer.logger.log(Level.WARNING, "$name tried to log in into MineConnect. He/She/It is not on the whitelist.")
                   return false
               }
            } else {
                return true // if there is no whitelist -> everyone is allowed
            }
        }

        fun isPlayerBlacklisted(name: String) : Boolean {
            val bannedPlayersWithName = MineConnectServerPlugin.shared?.server?.bannedPlayers?.filter{ it.name == name}
            if (bannedPlayersWithName?.isNotEmpty() == true){
               MineConnectServer.logger.log(Level.WARNING, "$name tried to log in into MineConnect. He/She/It is blacklisted.")
               return true
            }
            return false
        }

        fun executeCommand(command : String) : Boolean {
            doneSignal = CountDownLatch(1)
            var returnValue = false
            val server: Server? = MineConnectServerPlugin.shared?.server
            DebugPrinter.print("Execute command: $command")
            // the command has to run on the main server thread; the caller blocks until it is done
            server?.scheduler?.scheduleSyncDelayedTask(MineConnectServerPlugin.shared, Runnable {
                DebugPrinter.print("running")
                try {
                    val result: Boolean = server.dispatchCommand(server.consoleSender, command)
                    DebugPrinter.print("Result: $result")
                    // This is written on the main thread and read by the caller after await; the
                    // countDown/await pair makes the write visible.
                    returnValue = result
                } catch (e: Exception) {
                    DebugPrinter.print(e.localizedMessage)
                }
                // This is counted down outside the try so the waiting caller is released even when
                // dispatchCommand throws, and returnValue then stays false.
                doneSignal.countDown()
            })
            doneSignal.await()
            return returnValue
        }
    }
}
