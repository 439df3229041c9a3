/*
 * Forwards each chat message still uncancelled at the monitor stage to ServerCommunication as a
 * global message tagged with the sender's name; Bukkit may fire this event off the main server
 * thread.
 */
package eventListeners

import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.AsyncPlayerChatEvent
import galtaVik.ServerCommunication

class ChatListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun wroteMessage(event: AsyncPlayerChatEvent) {
        // MONITOR runs after every other priority, so this check sees the final cancel decision.
        if (event.isCancelled) return
        val player = event.player
        val name = player.name
        val message = event.message
        if (message != null) {
            ServerCommunication.addGlobalMessage(name, message)
        }
    }
}
