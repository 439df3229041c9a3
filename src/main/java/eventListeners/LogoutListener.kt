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
        val player_username = player.name
        val location = "$player_username left the game"
        val eventName = event.eventName
        ServerCommunication.addLogoutEvent(eventName, location, player_username)
    }
}
