// Stand-in for the Bukkit API (the Minecraft server is the host): only the members MineConnect calls.
package org.bukkit.command;

import java.util.List;

public interface TabCompleter {
    List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args);
}
