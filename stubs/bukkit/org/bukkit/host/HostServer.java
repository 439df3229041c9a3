// Stand-in for the Minecraft server that hosts the plug-in: it loads the plug-in named by plugin.yml,
// runs scheduled tasks and events on its main thread, and lets a person act as the console and as players.
package org.bukkit.host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.*;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public final class HostServer implements Server, PluginManager, BukkitScheduler, ConsoleCommandSender {
    private final Logger logger = Logger.getLogger("Minecraft");
    private final BlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Set<String> operators = new HashSet<>(), banned = new HashSet<>(), whitelisted = new HashSet<>();
    private final Map<String, String> usages = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private boolean whitelist;
    private volatile boolean running = true;
    private JavaPlugin plugin;

    public static void main(String[] args) throws Exception {
        HostServer host = new HostServer();
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) host.submit(line);
            } catch (IOException ignored) {
            }
            host.submit("stop");
        });
        console.setDaemon(true);
        console.start();
        host.run();
        System.exit(0);
    }

    /** Loads and enables the plug-in, then runs tasks on this, the main thread, until stop. */
    public void run() throws Exception {
        new File("logs").mkdirs();
        List<Writer> outs = List.of(new FileWriter("logs/latest.log", StandardCharsets.UTF_8), new PrintWriter(System.out));
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public synchronized void publish(LogRecord r) {
                String level = r.getLevel() == Level.WARNING ? "WARN" : r.getLevel() == Level.SEVERE ? "ERROR" : r.getLevel().getName();
                String line = String.format("[%tT] [Server thread/%s]: %s%n", r.getMillis(), level, r.getMessage());
                for (Writer out : outs) {
                    try {
                        out.write(line);
                        out.flush();
                    } catch (IOException ignored) {
                    }
                }
            }
            @Override public void flush() {}
            @Override public void close() {}
        });
        Bukkit.setServer(this);
        Map<String, String> yml = new HashMap<>();
        String command = null;
        try (BufferedReader in = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/plugin.yml"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                String key = line.trim().split(":")[0], value = line.substring(line.indexOf(':') + 1).trim();
                if (line.startsWith("    ")) {
                    if (key.equals("usage")) usages.put(command, value);
                } else if (line.startsWith("  ")) command = key;
                else yml.put(key, value);
            }
        }
        logger.info("Loading " + yml.get("name") + " v" + yml.get("version"));
        plugin = (JavaPlugin) Class.forName(yml.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, logger, new File("plugins", yml.get("name")));
        plugin.onEnable();
        logger.info("Done! Type join <name>, chat <name> <text>, <name> /<command> or stop.");
        while (running) {
            try {
                tasks.take().run();
            } catch (RuntimeException e) {
                logger.log(Level.SEVERE, "Task failed: " + e, e);
            }
        }
    }

    /** Runs a console line on the main thread. */
    public void submit(String line) {
        tasks.add(() -> handle(line));
    }

    /** Runs a console line on the main thread and waits for its result. */
    public boolean console(String line) throws Exception {
        FutureTask<Boolean> task = new FutureTask<>(() -> handle(line));
        tasks.add(task);
        return task.get();
    }

    private boolean handle(String line) {
        String[] w = line.trim().split(" ", 3);
        String rest = w.length > 2 ? w[2] : "";
        Player player = w.length > 1 ? online.get(w[1]) : null;
        switch (w[0]) {
            case "join":
                if (player != null || banned.contains(w[1]) || whitelist && !whitelisted.contains(w[1])) return false;
                player = new HostPlayer(w[1]);
                online.put(w[1], player);
                logger.info(w[1] + " joined the game");
                fire(new PlayerJoinEvent(player));
                return true;
            case "quit":
                if (player == null) return false;
                logger.info(w[1] + " left the game");
                fire(new PlayerQuitEvent(player));
                online.remove(w[1]);
                return true;
            case "chat":
                if (player == null) return false;
                logger.info("<" + w[1] + "> " + rest);
                // This runs on the main thread inside the console task, whereas Bukkit fires this
                // event for player chat from a thread other than the main one.
                fire(new AsyncPlayerChatEvent(player, rest));
                return true;
            case "die":
                if (player == null) return false;
                logger.info(rest);
                fire(new PlayerDeathEvent(player, rest));
                return true;
        }
        player = online.get(w[0]);
        if (player != null && w.length > 1 && (w[1].startsWith("/") || w[1].equals("tab"))) {
            boolean tab = w[1].equals("tab");
            String[] c = (tab ? rest : line.trim().substring(w[0].length()).trim()).substring(1).split(" +");
            String[] args = Arrays.copyOfRange(c, 1, c.length);
            if (!tab) fire(new PlayerCommandPreprocessEvent(player, "/" + String.join(" ", c)));
            // Only commands with a usage line in plugin.yml reach the plug-in, whereas Bukkit
            // hands the plug-in every command listed under commands, with or without a usage.
            if (!usages.containsKey(c[0])) return dispatchCommand(player, String.join(" ", c));
            Command command = new Command(c[0]);
            if (tab) {
                logger.info("Tab completion: " + plugin.onTabComplete(player, command, c[0], args));
                return true;
            }
            if (plugin.onCommand(player, command, c[0], args)) return true;
            player.sendMessage("Usage: " + usages.get(c[0]));
            return false;
        }
        return dispatchCommand(this, line.trim());
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] w = commandLine.split(" ", 2);
        String arg = w.length > 1 ? w[1] : "";
        switch (w[0]) {
            case "say":
                broadcastMessage("[Server] " + arg);
                return true;
            case "op":
                if (arg.isEmpty()) return false;
                operators.add(arg);
                return true;
            case "ban":
                if (arg.isEmpty()) return false;
                banned.add(arg);
                if (online.containsKey(arg)) handle("quit " + arg);
                return true;
            case "whitelist":
                if (arg.equals("on") || arg.equals("off")) whitelist = arg.equals("on");
                else if (arg.startsWith("add ")) whitelisted.add(arg.substring(4));
                else return false;
                return true;
            case "stop":
                logger.info("Stopping the server");
                plugin.onDisable();
                running = false;
                return true;
        }
        sender.sendMessage("Unknown command: " + commandLine);
        return false;
    }

    private void fire(Event event) {
        for (Listener listener : listeners)
            for (Method m : listener.getClass().getMethods())
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        logger.log(Level.SEVERE, "Could not pass " + event.getEventName() + " to " + listener, e.getCause());
                    }
                }
    }

    private Set<OfflinePlayer> players(Set<String> names) {
        Set<OfflinePlayer> set = new HashSet<>();
        for (String name : names) set.add(() -> name);
        return set;
    }

    @Override public String getName() { return "MineConnect host"; }
    @Override public Collection<? extends Player> getOnlinePlayers() { return new ArrayList<>(online.values()); }
    @Override public Set<OfflinePlayer> getOperators() { return players(operators); }
    @Override public boolean hasWhitelist() { return whitelist; }
    @Override public Set<OfflinePlayer> getWhitelistedPlayers() { return players(whitelisted); }
    @Override public Set<OfflinePlayer> getBannedPlayers() { return players(banned); }
    @Override public PluginManager getPluginManager() { return this; }
    @Override public BukkitScheduler getScheduler() { return this; }
    @Override public ConsoleCommandSender getConsoleSender() { return this; }
    /**
     * The plugin argument is ignored and nothing is checked, whereas Bukkit ties the listener to
     * the plug-in and throws if that plug-in is not enabled.
     */
    @Override public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }
    @Override public void sendMessage(String message) { logger.info(message); }

    @Override
    public int broadcastMessage(String message) {
        // Logs the text once without calling any player's sendMessage, whereas Bukkit delivers it
        // to each online player.
        logger.info(message);
        return online.size();
    }

    @Override
    public int scheduleSyncDelayedTask(Plugin plugin, Runnable task) {
        // Always returns 0, whereas Bukkit returns the new task's id, or -1 when scheduling fails.
        tasks.add(task);
        return 0;
    }

    private final class HostPlayer implements Player {
        private final String name;

        HostPlayer(String name) { this.name = name; }

        @Override public String getName() { return name; }
        @Override public void sendMessage(String message) { logger.info("[to " + name + "] " + message); }
    }
}
