/*
 * Routes a command to the handler object whose NAME equals the command's name, passing the
 * argument array and player through unchanged.
 */
package commands

import org.bukkit.command.Command
import org.bukkit.entity.Player

class MCCommandHandler {

    companion object {
        fun handle(command: Command, options: Array<String?>, player: Player?): Boolean {
            return when (command.name) {
                SendMessageCommand.NAME -> {
                    SendMessageCommand.handle(command, options, player)
                }
                RegisterNewUserCommand.NAME -> {
                    RegisterNewUserCommand.handle(command, options, player)
                }
                else -> {
                    // Any other name yields false, so the caller can tell the command was not
                    // handled here.
                    false
                }
            }
        }
    }
}
