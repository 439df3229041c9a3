package eventListeners

import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.entity.PlayerDeathEvent
import galtaVik.ServerCommunication

class DeathListener : Listener {
    @EventHandler(priority = EventPriority.MONITOR)
    fun playerDied(event: PlayerDeathEvent) {
        val eventName = event.eventName
        val location = event.deathMessage
        val player = event.entity
        val reason: String = player.name
        ServerCommunication.addDeathEvent(eventName, location, reason)
    }
}
