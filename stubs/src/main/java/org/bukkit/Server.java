// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;
import standin.Output;
import standin.StandInOfflinePlayer;

/** The stand-in server's state: worlds, players (kept for the run), commands, plug-ins, scheduler, services. */
public class Server {
    private final File runFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final ServicesManager servicesManager = new ServicesManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();
    private final List<World> worldList = new CopyOnWriteArrayList<>();
    private final Map<String, Player> known = new ConcurrentHashMap<>();
    private final List<Player> online = new CopyOnWriteArrayList<>();
    private final Map<String, PluginCommand> commands = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Object>> userCache = new LinkedHashMap<>();

    public Server(File runFolder) {
        this.runFolder = runFolder;
        Bukkit.setServer(this);
        File cache = new File(runFolder, "usercache.yml");
        if (cache.exists()) {
            try (Reader r = new FileReader(cache)) {
                Map<String, Map<String, Object>> loaded = new Yaml().load(r);
                if (loaded != null) userCache.putAll(loaded);
            } catch (IOException e) {
                Output.line("[WARNING] Could not read usercache.yml: " + e);
            }
        }
        createWorld(new WorldCreator("world"));
    }

    public PluginManager getPluginManager() { return pluginManager; }

    public BukkitScheduler getScheduler() { return scheduler; }

    public ServicesManager getServicesManager() { return servicesManager; }

    public ConsoleCommandSender getConsoleSender() { return console; }

    // --- players ---
    public Collection<Player> getOnlinePlayers() { return new ArrayList<>(online); }

    public Player getPlayerExact(String name) {
        Player p = known.get(name.toLowerCase());
        return p != null && p.isOnline() ? p : null;
    }

    /**
     * Only an exact, case-insensitive name match is used here, whereas Bukkit's getPlayer(String)
     * also falls back to the online player whose name starts with the given text.
     */
    public Player getPlayer(String name) { return getPlayerExact(name); }

    public Player getPlayer(UUID uuid) {
        for (Player p : online) if (p.getUniqueId().equals(uuid)) return p;
        return null;
    }

    public OfflinePlayer getOfflinePlayer(String name) {
        Player p = known.get(name.toLowerCase());
        if (p != null) return p;
        synchronized (userCache) {
            for (Map.Entry<String, Map<String, Object>> e : userCache.entrySet())
                if (e.getKey().equalsIgnoreCase(name)) return cached(e.getKey(), e.getValue());
        }
        // A name seen neither in this run nor in usercache.yml gets a UUID derived from the name
        // and a last-played time of 0, whereas a server in online mode looks such a name up to get
        // its real UUID.
        return new StandInOfflinePlayer(name, Player.offlineUUID(name), 0);
    }

    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        for (Player p : known.values()) if (p.getUniqueId().equals(uuid)) return p;
        synchronized (userCache) {
            for (Map.Entry<String, Map<String, Object>> e : userCache.entrySet())
                if (uuid.toString().equals(e.getValue().get("uuid"))) return cached(e.getKey(), e.getValue());
        }
        return new StandInOfflinePlayer(null, uuid, 0);
    }

    private static OfflinePlayer cached(String name, Map<String, Object> entry) {
        Object last = entry.get("lastPlayed");
        return new StandInOfflinePlayer(name, UUID.fromString(String.valueOf(entry.get("uuid"))),
                last instanceof Number n ? n.longValue() : 0);
    }

    /** The kept player object of this run for a name (created, offline, the first time). */
    public Player getKnownPlayer(String name) {
        return known.computeIfAbsent(name.toLowerCase(), k -> new Player(name));
    }

    /** Puts a player on or off the online list and remembers the name in usercache.yml. */
    public void setOnline(Player player, boolean isOnline) {
        player.setOnline(isOnline);
        if (isOnline) online.add(player);
        else online.remove(player);
        synchronized (userCache) {
            userCache.keySet().removeIf(n -> n.equalsIgnoreCase(player.getName()));
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("uuid", player.getUniqueId().toString());
            entry.put("lastPlayed", player.getLastPlayed());
            userCache.put(player.getName(), entry);
            try (Writer w = new FileWriter(new File(runFolder, "usercache.yml"))) {
                new Yaml().dump(userCache, w);
            } catch (IOException e) {
                Output.line("[WARNING] Could not write usercache.yml: " + e);
            }
        }
    }

    /**
     * Prints the message once and never calls any player's sendMessage, then returns the online
     * count; Bukkit sends it to each online player with the broadcast permission and to the
     * console, and returns how many received it.
     */
    public int broadcastMessage(String message) {
        Output.send("[broadcast] ", message);
        return online.size();
    }

    // --- worlds and inventories ---
    public World getWorld(String name) { return worlds.get(name); }

    public List<World> getWorlds() { return new ArrayList<>(worldList); }

    public synchronized World createWorld(WorldCreator creator) {
        World world = worlds.get(creator.name());
        if (world == null) {
            world = new World(creator.name(), creator.generator());
            worlds.put(creator.name(), world);
            worldList.add(world);
        }
        return world;
    }

    public Inventory createInventory(InventoryHolder holder, int size, String title) { return new Inventory(holder, size, title); }

    public WorldBorder createWorldBorder() { return new WorldBorder(); }

    // --- commands ---
    /** Registers a plugin.yml command under its name, its aliases and "plugin:name" (first come keeps a label). */
    public void registerCommand(PluginCommand command) {
        String prefix = command.getPlugin().getName().toLowerCase() + ":";
        List<String> labels = new ArrayList<>(List.of(command.getName()));
        labels.addAll(command.getAliases());
        for (String label : labels) {
            commands.putIfAbsent(label.toLowerCase(), command);
            commands.put(prefix + label.toLowerCase(), command);
        }
    }

    public PluginCommand getPluginCommand(String name) { return commands.get(name.toLowerCase()); }

    /** Runs "label args..." (no slash) as the sender; an unknown command is answered as Bukkit does. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] parts = commandLine.split(" ");
        String label = parts[0].toLowerCase();
        PluginCommand command = commands.get(label);
        if (command == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return false;
        }
        try {
            command.execute(sender, label, Arrays.copyOfRange(parts, 1, parts.length));
        } catch (Throwable t) {
            command.getPlugin().getLogger().log(Level.SEVERE, "Unhandled exception executing command '" + commandLine
                    + "' in plugin " + command.getPlugin().getDescription().getFullName(), t);
            sender.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
        }
        return true;
    }

    /** Tab completion of a partial "label args..." line (the last argument is the one being typed). */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = line.split(" ", -1);
        PluginCommand command = commands.get(parts[0].toLowerCase());
        // A line that has only a label and no space gets no suggestions here, while Bukkit's
        // command map suggests the command labels that start with it.
        if (command == null || parts.length == 1) return List.of();
        return command.tabComplete(sender, parts[0].toLowerCase(), Arrays.copyOfRange(parts, 1, parts.length));
    }
}
