// Stand-in for the Bukkit API (the Minecraft server is the host): only the members MineConnect calls.
package org.bukkit.command;

public class Command {
    private final String name;

    public Command(String name) { this.name = name; }

    public String getName() { return name; }
}
