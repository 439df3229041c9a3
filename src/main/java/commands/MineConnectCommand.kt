/*
 * Commands implement tab completion and expose the name used to route them.
 */
package commands

import org.bukkit.command.TabCompleter

interface MineConnectCommand : TabCompleter {
    val NAME: String
}
