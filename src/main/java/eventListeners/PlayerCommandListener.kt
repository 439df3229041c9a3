/*
 * Listens at monitor priority for each command line a player types, reading the sender's name and
 * splitting the text.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerCommandPreprocessEvent

class PlayerCommandListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun wroteCommand(event: PlayerCommandPreprocessEvent) {
        val player = event.player
        val name: String = player.name
        var message = event.message
        // limit = 3 gives at most three parts, with the last keeping later spaces: "/tp a b c"
        // becomes ["/tp", "a", "b c"].
        val commands: List<String> = message.split(" ", limit = 3)
    }
}
