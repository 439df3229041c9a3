/*
 * Bukkit plugin entry point that ties the game server to the connection service. On enable it
 * registers event listeners, starts the service and marks all users offline. On disable it sends
 * stop notifications, marks users offline, stops the service and records a logout event for each
 * online player. Commands go to a shared handler, and tab completion goes to the matching command
 * object.
 */
package unnamed

import commands.MCCommandHandler
import commands.MineConnectCommand
import commands.RegisterNewUserCommand
import commands.SendMessageCommand

import database.models.Users

import eventListeners.ChatListener
import eventListeners.DeathListener
import eventListeners.LoginListener
import eventListeners.LogoutListener
import eventListeners.PlayerCommandListener

import java.util.logging.Level

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player
import org.bukkit.event.Listener
import org.bukkit.plugin.java.JavaPlugin

import galtaVik.ServerCommunication

import utility.LogReader
import utility.PushNotificationManager

class MineConnectServerPlugin : JavaPlugin() {

    companion object {
        /**
         * Set in onEnable before the service starts, so the service's logger is taken from this
         * plugin.
         */
        var shared: MineConnectServerPlugin? = null
        var isShuttingDown = false
    }

    private val listeners : Array<Listener> = arrayOf(//Userverbindungen
            LoginListener(),
            DeathListener(),
            LogoutListener(),
            ChatListener(),
            PlayerCommandListener())

    private val commands : Array<MineConnectCommand> = arrayOf(
        RegisterNewUserCommand,
        SendMessageCommand)

    override fun onEnable() {
        isShuttingDown = false
        // Must come before MineConnectServer.main, which first touches the companion whose logger
        // reads shared.
        shared = this
        registerListeners()
        MineConnectServer.main(arrayOf(""))
        //Mark all users offline on plugin start
        Users.setAllOffline()

    }

    override fun onDisable() {
        PushNotificationManager.sendServerStopPushNotifications()
        Users.setAllOffline()
        MineConnectServer.stop()
        // Records a logout for every player who is still online, because their quit events will
        // not fire after shutdown.
        for (i in server.onlinePlayers) {
            ServerCommunication.addLogoutEvent("PlayerQuitEvent", "${i.name} left the game", i.name)
        }
        MineConnectServer.logger.log(Level.INFO, "MineConnect-Logger: Disable plugin...")
        LogReader.stopReading()
        isShuttingDown = true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, alias: String, args: Array<out String>): List<String>? {
        // The command name must match one of the entries in commands; if none matches, first
        // throws NoSuchElementException.
        return commands.first { it.NAME == command.name }.onTabComplete(sender, command, alias, args)
    }

    private fun registerListeners (){
        listeners.forEach { server.pluginManager.registerEvents(it, this) }
    }

    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        // A sender that is not a Player, such as the console, is passed on as null.
        return MCCommandHandler.handle(command, arrayOf<String?>(*args), sender as? Player)
    }
}
