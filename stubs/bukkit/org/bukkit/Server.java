// Stand-in for the Bukkit API (the Minecraft server is the host): only the members MineConnect calls.
package org.bukkit;

import java.util.Collection;
import java.util.Set;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();
    Collection<? extends Player> getOnlinePlayers();
    Set<OfflinePlayer> getOperators();
    boolean hasWhitelist();
    Set<OfflinePlayer> getWhitelistedPlayers();
    Set<OfflinePlayer> getBannedPlayers();
    int broadcastMessage(String message);
    PluginManager getPluginManager();
    BukkitScheduler getScheduler();
    ConsoleCommandSender getConsoleSender();
    boolean dispatchCommand(CommandSender sender, String commandLine);
}
