/*
 * Reports each player join to ServerCommunication, building its own fixed join text instead of
 * reading the event's join message.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import galtaVik.ServerCommunication

class LoginListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun login(event: PlayerJoinEvent) {
        val player = event.player
        val playerName = player.name
        // A player named Alex yields "Alex joined the game".
        val joinMessage = "$playerName joined the game"
        val eventName = event.eventName
        ServerCommunication.addLoginEvent(eventName, joinMessage, playerName)
    }
}
