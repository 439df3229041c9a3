// Stand-in for the Bukkit API (the Minecraft server is the host): only the members MineConnect calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.util.List;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin, TabCompleter {
    private Server server;
    private Logger logger;
    private File dataFolder;

    /** Called by the host before onEnable. */
    public final void init(Server server, Logger logger, File dataFolder) {
        this.server = server;
        this.logger = logger;
        this.dataFolder = dataFolder;
    }

    public final Server getServer() { return server; }

    /**
     * Returns the host's logger as given, whereas Bukkit gives each plug-in its own logger that
     * prefixes messages with the plug-in's name.
     */
    public final Logger getLogger() { return logger; }

    public final File getDataFolder() { return dataFolder; }

    public void onEnable() {}

    public void onDisable() {}

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) { return false; }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) { return null; }
}
