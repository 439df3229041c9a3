/*
 * Reports each player death to ServerCommunication with the Bukkit event name, the death message
 * and the dead player's name.
 */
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
        // Bukkit types this as nullable, since the message can be cleared; it is passed on as is.
        val deathMessage = event.deathMessage
        val player = event.entity
        val playerName: String = player.name
        ServerCommunication.addDeathEvent(eventName, deathMessage, playerName)
    }
}
