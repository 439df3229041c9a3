/*
 * Gives the player who runs registerMe a token from ServerCommunication, keyed by their player
 * name, and shows it in chat so they can log in to MineConnect.
 */
package commands

import java.util.logging.Level

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import galtaVik.ServerCommunication

import unnamed.MineConnectServer

object RegisterNewUserCommand : MineConnectCommand {
    override val NAME = "registerMe"
    fun handle(command: Command, options: Array<String?>, player: Player?): Boolean {
        player?.let {
            val token = ServerCommunication.setAuthTokenForUser(player.name)
            it.sendMessage("MineConnect: Your code is $token.\nOpen MineConnect and login with your username and this token. You need this code just one time so you don't need to remember it.")
        } ?: run {
            MineConnectServer.logger.log(Level.WARNING, "MineConnect AuthError: No player found")
        }
        // True is returned in both branches, so this command always counts as handled.
        return true
    }

    /**
     * This command offers no tab completions.
     */
    override fun onTabComplete(sender: CommandSender?, command: Command?, alias: String?, args: Array<out String>?): MutableList<String> {
        return mutableListOf()
    }
}
