/*
 * Manages gang home plots in a dedicated void world. It reads its plot settings once, at
 * construction. initWorldAndHomes must run before the other methods, because they read gangWorld
 * and it is null until then; that method also fills the in-memory map from the data config.
 * createHome picks a free grid cell and registers the home at once. It then pastes the starter
 * schematic off the main thread and returns to the main thread to set the spawn and save. The
 * other methods look homes up in the shared map by lowercased gang id: teleportHome, deleteHome,
 * isInsideRegion and the save methods.
 */
package me.welvozo.trustPrisonCore.gangs;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.WorldEdit;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormats;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardReader;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.session.ClipboardHolder;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.jetbrains.annotations.NotNull;

public class GangHomeManager {
    private final TrustPrisonCore plugin;
    /**
     * Null until initWorldAndHomes runs. Every method that touches the world or pastes or clears
     * blocks depends on it.
     */
    private World gangWorld;
    /**
     * Keys are always lowercased on insert and lookup, so gang ids match regardless of case.
     * Values are the live GangHome objects shared with callers.
     */
    private final Map<String, GangHome> homes = new HashMap<>();
    /**
     * Distance in blocks between neighbouring grid cells. findNextLocation also uses it for its
     * occupancy threshold.
     */
    private final int spacing;
    private final int defaultSize;
    private final String schemName;
    private final String worldName;

    public GangHomeManager(TrustPrisonCore plugin) {
        this.plugin = plugin;

        FileConfiguration gangSettings = plugin.getGangSettings();
        this.worldName = gangSettings.getString("Gang_Homes.World", "gangs_world");
        this.spacing = gangSettings.getInt("Gang_Homes.Plot.Spacing", 2000);
        this.defaultSize = gangSettings.getInt("Gang_Homes.Plot.Default_Size", 100);
        this.schemName = gangSettings.getString("Gang_Homes.Schematics.Starter", "gangisland.schem");

        // ✅ Ensure gangshome folder exists
        File gangHomeDir = new File(plugin.getDataFolder(), "gangs/gangshome");
        // The default schematic is copied only when the folder itself is missing. If the folder
        // already exists it is left as it is, and saveResource with false does not overwrite an
        // existing file.
        if (!gangHomeDir.exists()) {
            gangHomeDir.mkdirs();
            plugin.saveResource("gangs/gangshome/" + schemName, false);
            plugin.getLogger().info("[GangHomes] Created gangshome folder and copied default schematic.");
        }
    }

    /** Create/load the gang homes world */
    public void initWorldAndHomes() {
        // Reuses the world if it is already loaded. Otherwise createWorld loads it from disk or
        // creates it, with chunks supplied by VoidGenerator.
        World w = Bukkit.getWorld(worldName);
        if (w == null) {
            WorldCreator creator = new WorldCreator(worldName);
            creator.generator(new VoidGenerator());
            this.gangWorld = creator.createWorld();
            plugin.getLogger().info("[GangHomes] Created world " + worldName);
        } else {
            this.gangWorld = w;
            plugin.getLogger().info("[GangHomes] Loaded existing world " + worldName);
        }

        // Load homes into memory
        loadHomes();
    }

    /** Void world generator */
    private static class VoidGenerator extends ChunkGenerator {
        @Override
        public @NotNull ChunkData generateChunkData(@NotNull World world, @NotNull Random random, int x, int z, @NotNull BiomeGrid biome) {
            // Returns the empty chunk data from createChunkData without setting any blocks, so
            // generated chunks contain only air.
            return createChunkData(world);
        }
    }

    /** Create a new home for a gang */
    public GangHome createHome(String gangId, Player creator) {
        // The home goes into the map before the paste starts, with its spawn equal to the center.
        // hasHome is therefore true at once, and a second createHome call will not pick the same
        // cell.
        String key = gangId.toLowerCase();
        Location center = findNextLocation();
        // The spawn is cloned so that it is a separate object from the center.
        GangHome home = new GangHome(key, center, defaultSize, center.clone());
        homes.put(key, home);

        if (creator != null) {
            creator.sendMessage(MessageUtils.get(creator, "gang.home-generating"));
        }

        // The paste runs asynchronously, but its result is handled in a main-thread task.
        // setSpawn, saveHome and the player messages all happen there. If the paste fails, the
        // home stays in memory with its center as the spawn and is never written to the data file.
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Location newSpawn = pasteSchematic(center);

            Bukkit.getScheduler().runTask(plugin, () -> {
                if (newSpawn != null) {
                    home.setSpawn(newSpawn);
                    saveHome(home);

                    if (creator != null) {
                        creator.sendMessage(MessageUtils.get(creator, "gang.home-ready"));
                    }
                } else {
                    plugin.getLogger().warning("[GangHomes] Failed to paste schematic for gang " + gangId);
                }
            });
        });

        // Until the paste finishes, the returned home's spawn is still a copy of its center.
        return home;
    }

    /** Teleport a player to their gang's home */
    public void teleportHome(Player player, String gangId) {
        // Uses a lowercased lookup, so the same gang is found whatever case the caller passes.
        GangHome home = homes.get(gangId.toLowerCase());
        if (home == null) {
            player.sendMessage(MessageUtils.get(player, "gang.home-none"));
            return;
        }

        // 🟢 Clone spawn location
        Location spawn = home.getSpawn().clone();

        // 🟢 If Y is at or below the world's min height, move it above the highest block
        if (spawn.getY() <= gangWorld.getMinHeight()) {
            int fixedY = gangWorld.getHighestBlockYAt(spawn) + 1;
            spawn.setY(fixedY);
        }

        player.teleport(spawn);
        player.sendMessage(MessageUtils.get(player, "gang.home-teleport"));

        // 🟢 Run region check one tick later
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            GangRegionListener listener = plugin.getGangRegionListener();
            if (listener != null) listener.handleRegionCheck(player);
        }, 1L);

        // 🟢 Run region check again after a short delay
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            GangRegionListener listener = plugin.getGangRegionListener();
            if (listener != null) listener.handleRegionCheck(player);
        }, 10L);
    }

    /** Load all gang homes from the data config */
    public void loadHomes() {
        FileConfiguration data = plugin.getDataConfig();
        // With no gangs section the method returns early, without the loaded-count log line.
        if (!data.isConfigurationSection("gangs")) return;

        for (String key : data.getConfigurationSection("gangs").getKeys(false)) {
            // Gangs that have no ganghome section are skipped.
            if (!data.isConfigurationSection("gangs." + key + ".ganghome")) continue;

            String path = "gangs." + key + ".ganghome";

            // If the world name is missing, gangWorld's name is used. If the named world is not
            // loaded, gangWorld itself is used.
            World world = Bukkit.getWorld(data.getString(path + ".center.world", gangWorld.getName()));
            if (world == null) world = gangWorld;

            // Coordinates are read as ints, so a missing value becomes 0. The spawn is built in
            // the center's world, and the saved spawn.world entry is not read.
            Location center = new Location(
                    world,
                    data.getInt(path + ".center.x"),
                    data.getInt(path + ".center.y"),
                    data.getInt(path + ".center.z")
            );

            Location spawn = new Location(
                    world,
                    data.getInt(path + ".spawn.x"),
                    data.getInt(path + ".spawn.y"),
                    data.getInt(path + ".spawn.z")
            );

            // 🟢 Auto-fix Y if at or below world min height
            if (spawn.getY() <= world.getMinHeight()) {
                int fixedY = world.getHighestBlockYAt(spawn) + 1;
                spawn.setY(fixedY);
                plugin.getLogger().warning("[GangHomes] Fixed invalid spawn Y for gang " + key + " -> " + fixedY);
            }

            // Homes saved without a size get the configured default size.
            int size = data.getInt(path + ".size", defaultSize);

            GangHome home = new GangHome(key.toLowerCase(), center, size, spawn);
            // The map is not cleared first, so calling this again merges into the existing
            // entries. Keys that differ only in case collapse into one entry, and the last one
            // read wins.
            homes.put(key.toLowerCase(), home);
        }

        plugin.getLogger().info("[GangHomes] Loaded " + homes.size() + " gang homes.");
    }

    /** Delete a gang's home and remove from data */
    public void deleteHome(String gangId) {
        String key = gangId.toLowerCase();
        // The home is removed from the map right away, so hasHome turns false before the blocks
        // are cleared or the data entry is deleted.
        GangHome home = homes.remove(key);
        if (home == null) return;

        Location center = home.getCenter();
        // Integer half of the size. For a size of 100 and a center x of 2000, the cleared area
        // runs from x 1950 to x 2050. A size of 101 gives the same range.
        int radius = home.getSize() / 2;

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                    .world(BukkitAdapter.adapt(gangWorld)).build()) {
                // The cleared box spans the world's full height, from its minimum to its maximum
                // height.
                BlockVector3 min = BlockVector3.at(center.getBlockX() - radius, gangWorld.getMinHeight(), center.getBlockZ() - radius);
                BlockVector3 max = BlockVector3.at(center.getBlockX() + radius, gangWorld.getMaxHeight(), center.getBlockZ() + radius);
                session.setBlocks(new CuboidRegion(min, max), BlockTypes.AIR.getDefaultState());
            } catch (Exception e) {
                plugin.getLogger().warning("[GangHomes] Failed to delete gang home for " + gangId);
                e.printStackTrace();
            }

            // The config change and the file save are done back on the main thread.
            Bukkit.getScheduler().runTask(plugin, () -> {
                FileConfiguration data = plugin.getDataConfig();
                data.set("gangs." + key + ".ganghome", null);
                plugin.saveDataFile();
                plugin.getLogger().info("[GangHomes] Deleted gang home for: " + gangId);
            });
        });
    }

    /** Paste schematic and return the ganghome spawn location */
    private Location pasteSchematic(Location loc) {
        try {
            FileConfiguration gangSettings = plugin.getGangSettings();
            // The schematic is re-read from the data folder on every paste.
            File schemFile = new File(plugin.getDataFolder(), "gangs/gangshome/" + schemName);

            ClipboardFormat format = ClipboardFormats.findByFile(schemFile);
            // If WorldEdit cannot tell the format from the file, null is returned, and createHome
            // logs a paste failure.
            if (format == null) {
                plugin.getLogger().warning("[GangHomes] Unsupported schematic format for " + schemFile.getName());
                return null;
            }

            try (ClipboardReader reader = format.getReader(new FileInputStream(schemFile))) {
                Clipboard clipboard = reader.read();

                try (EditSession session = WorldEdit.getInstance().newEditSessionBuilder()
                        .world(BukkitAdapter.adapt(gangWorld)).build()) {
                    // Pastes with the clipboard's origin placed at loc. Air is pasted as well, so
                    // any existing blocks inside the schematic bounds are overwritten.
                    Operation operation = new ClipboardHolder(clipboard)
                            .createPaste(session)
                            .to(BlockVector3.at(loc.getBlockX(), loc.getBlockY(), loc.getBlockZ()))
                            .ignoreAirBlocks(false)
                            .build();

                    // Runs the whole paste to completion before the spawn is worked out.
                    Operations.complete(operation);

                    // 🟢 Read spawn offset from gangsettings
                    int offsetX = gangSettings.getInt("Gang_Homes.Schematics.Spawn_offset.x", 0);
                    int offsetY = gangSettings.getInt("Gang_Homes.Schematics.Spawn_offset.y", 0);
                    int offsetZ = gangSettings.getInt("Gang_Homes.Schematics.Spawn_offset.z", 0);

                    // X and Z are shifted by the offset, and Y is set directly to center Y plus
                    // the Y offset. For example, a center of (0, 80, 2000) with offset (5, 3, -2)
                    // gives a spawn of (5, 83, 1998).
                    Location spawn = loc.clone().add(offsetX, 0, offsetZ);
                    spawn.setY(loc.getY() + offsetY);

                    // 🟢 Safety: If Y is too low (below min height), fix it
                    if (spawn.getY() <= gangWorld.getMinHeight()) {
                        int fixedY = gangWorld.getHighestBlockYAt(spawn) + 1;
                        spawn.setY(fixedY);
                        plugin.getLogger().warning("[GangHomes] Spawn Y was invalid for schematic, auto-fixed to " + fixedY);
                    }

                    return spawn;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Save a home into the data config */
    public void saveHome(GangHome home) {
        FileConfiguration data = plugin.getDataConfig();
        // Everything is stored under gangs.<gangId>.ganghome. Only block coordinates are written,
        // so fractional positions and yaw or pitch are lost.
        String path = "gangs." + home.getGangId() + ".ganghome";
        data.set(path + ".center.world", home.getCenter().getWorld().getName());
        data.set(path + ".center.x", home.getCenter().getBlockX());
        data.set(path + ".center.y", home.getCenter().getBlockY());
        data.set(path + ".center.z", home.getCenter().getBlockZ());
        data.set(path + ".spawn.world", home.getSpawn().getWorld().getName());
        data.set(path + ".spawn.x", home.getSpawn().getBlockX());
        data.set(path + ".spawn.y", home.getSpawn().getBlockY());
        data.set(path + ".spawn.z", home.getSpawn().getBlockZ());
        data.set(path + ".size", home.getSize());
        // Writes the data file on every call, so saveAllHomes writes it once per home.
        plugin.saveDataFile();
    }

    /** Find next available grid location */
    private Location findNextLocation() {
        // Index n maps to grid cell x = (n % 10) * spacing, z = (n / 10) * spacing, with ten cells
        // per row. With a spacing of 2000, index 9 gives (18000, 0), index 10 gives (0, 2000) and
        // index 23 gives (6000, 4000). Y is always 80.
        int index = 0;
        while (true) {
            int x = (index % 10) * spacing;
            int z = (index / 10) * spacing;
            Location loc = new Location(gangWorld, x, 80, z);

            // A cell counts as taken when any existing center is closer than spacing minus
            // defaultSize in 3D distance. With the defaults that threshold is 1900. The scan
            // always starts at index 0, so cells freed by deleteHome are reused first.
            boolean occupied = homes.values().stream()
                    .anyMatch(h -> loc.distance(h.getCenter()) < spacing - defaultSize);
            if (!occupied) return loc;
            index++;
        }
    }

    public GangHome getHome(String gangId) { return homes.get(gangId.toLowerCase()); }
    public boolean hasHome(String gangId) { return homes.containsKey(gangId.toLowerCase()); }

    /** Handle plugin disable */
    public void handlePluginDisable() {
        // Each online player standing in the world of any home's center is sent to the first
        // loaded world's spawn. Their flight and custom world border are also cleared. The break
        // ensures each player is moved and messaged only once.
        for (Player p : Bukkit.getOnlinePlayers()) {
            for (GangHome home : homes.values()) {
                if (p.getWorld().equals(home.getCenter().getWorld())) {
                    p.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
                    p.sendMessage("§cServer reload: You were in a gang home, teleported to spawn.");
                    p.setAllowFlight(false);
                    p.setFlying(false);
                    p.setWorldBorder(null);
                    break;
                }
            }
        }
    }

    /** Check if inside region */
    public boolean isInsideRegion(Location loc, GangHome home) {
        // The region is an inclusive square on X and Z of side size, centered on the home center.
        // Y is ignored. For example, a center x of 2000 with a size of 100 accepts x from 1950 to
        // 2050.
        if (home == null || loc.getWorld() == null) return false;
        Location c = home.getCenter();
        int halfSize = home.getSize() / 2;
        return loc.getWorld().equals(c.getWorld()) &&
                loc.getX() >= c.getX() - halfSize && loc.getX() <= c.getX() + halfSize &&
                loc.getZ() >= c.getZ() - halfSize && loc.getZ() <= c.getZ() + halfSize;
    }

    public void saveAllHomes() {
        for (GangHome home : homes.values()) {
            saveHome(home);
        }
    }

    /**
     * Returns the map's live values view, not a copy, so it reflects later adds and removals.
     */
    public Collection<GangHome> getAllHomes() { return homes.values(); }
    public String getWorldName() { return worldName; }
    public World getGangWorld() { return gangWorld; }
}
