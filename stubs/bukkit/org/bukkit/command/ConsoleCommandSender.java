// Stand-in for the Bukkit API (the Minecraft server is the host): only the members MineConnect calls.
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
