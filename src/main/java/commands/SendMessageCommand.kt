/*
 * Sends a private message from the running player to a registered user named in the first
 * argument. Both sender and recipient must be found through Users.getUserBy. The remaining
 * arguments form the message. An online recipient gets it in game, and ServerCommunication is
 * asked for a push notification only when they are offline. Tab completion suggests usernames from
 * Users.search for the first argument.
 */
package commands

import database.models.Users

import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

import galtaVik.ServerCommunication

import unnamed.MineConnectServerPlugin

object SendMessageCommand : MineConnectCommand {

    override val NAME: String = "tell"

    /**
     * Only the first argument is completed; with any other count the list is empty, and a null
     * search result gives null.
     */
    private fun autoComplete(args: Array<out String>): MutableList<String>? {
        var returnValue: MutableList<String>? = mutableListOf()
        if (args.count() == 1) {
            returnValue = Users.search(args[0])?.toMutableList()
        }
        return returnValue
    }

    fun handle(command: Command, options: Array<String?>, player: Player?): Boolean {
        //check if playerTo exist and have an account
        val playerToName = options.firstOrNull() ?: return false
        val playerFrom = player ?: return false
        val databaseUserTo = Users.getUserBy(playerToName)
        if (databaseUserTo == null) {
            player.sendMessage("MineConnect: Could not find player with name: $playerToName")
            return false
        }

        val databaseUserFrom = Users.getUserBy(playerFrom.name) ?: kotlin.run {
            player.sendMessage("MineConnect-Error: Could not load your database entry.")
            return false
        }

        //everything is fine - send the message
        options[0] = ""
        // Index 0 was blanked first, so ["Alex","hi","there"] joins to " hi there" and trim leaves
        // "hi there"; this also changes the caller's array.
        val message = options.joinToString(" ").trim()

        //deliver in game if the recipient is online, otherwise request a push notification
        MineConnectServerPlugin.shared?.server?.onlinePlayers?.let {
            // The name comparison is exact and case-sensitive against the stored username.
            val filteredList = it.filter { player -> player.name == databaseUserTo.username }
            var shouldSendPushNotification = true
            if (filteredList.isNotEmpty()) {
                shouldSendPushNotification = false
                filteredList.firstOrNull()?.sendMessage("<MineConnect|Private>(${databaseUserFrom.username}) $message")
            }

            // Written for every send, with the push flag true only when no online player matched.
            ServerCommunication.writePrivateChat(message, databaseUserFrom.username, databaseUserTo.username, shouldSendPushNotification)
            player.sendMessage("(MineConnect) You send to $playerToName: $message")
        }

        return true
    }

    /**
     * Falls back to a list holding one empty string when args is null or autoComplete returns
     * null.
     */
    override fun onTabComplete(sender: CommandSender?, command: Command?, alias: String?, args: Array<out String>?): MutableList<String> {
        args?.let {
            autoComplete(it)?.let { returnValue ->
                return returnValue
            }
        }
        return mutableListOf("")
    }

}
