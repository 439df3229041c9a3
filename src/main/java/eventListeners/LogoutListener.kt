/*
 * Reports each player quit to ServerCommunication, building its own fixed leave text instead of
 * reading the event's quit message.
 */
package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerQuitEvent
import galtaVik.ServerCommunication

class LogoutListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun logout(event: PlayerQuitEvent) {
        val player = event.player
        val playerName = player.name
        // A player named Alex yields "Alex left the game".
        val leaveMessage = "$playerName left the game"
        val eventName = event.eventName
        ServerCommunication.addLogoutEvent(eventName, leaveMessage, playerName)
    }
}
