/*
 * Looks up mines by location in the mines.yml layout that MinesCreate writes: mines.<key>.world,
 * .pos1 (low corner) and .pos2 (high corner). The "Global" node holds settings, not a mine.
 */
package me.welvozo.trustPrisonCore.mines;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

/**
 * Reads the configuration it was given on every call. After mines.yml is saved and reloaded, a new
 * MineUtils is built over the new configuration, as MinesAddBlock does.
 */
public class MineUtils {

    private final FileConfiguration minesConfig;

    public MineUtils(FileConfiguration minesConfig) {
        this.minesConfig = minesConfig;
    }

    /**
     * Returns the first mine key, in section order, whose stored world name matches loc's world
     * and whose box holds loc. Returns null when there is no mines section or no mine matches, and
     * loc must have a world.
     */
    public String getMineName(Location loc) {
        ConfigurationSection mines = minesConfig.getConfigurationSection("mines");
        if (mines == null) return null;
        for (String key : mines.getKeys(false)) {
            if (key.equalsIgnoreCase("Global") || !loc.getWorld().getName().equals(mines.getString(key + ".world"))) continue;
            Location[] box = getBoundingBox(key);
            if (isWithin(loc, box[0], box[1])) return key;
        }
        return null;
    }

    /**
     * Returns pos1 first and pos2 second. isWithin takes them as min and max, so this relies on
     * pos1 being the low corner, and a missing coordinate reads as 0.
     */
    public Location[] getBoundingBox(String mine) {
        String path = "mines." + mine;
        World world = Bukkit.getWorld(minesConfig.getString(path + ".world"));
        return new Location[] {
            new Location(world, minesConfig.getInt(path + ".pos1.x"), minesConfig.getInt(path + ".pos1.y"), minesConfig.getInt(path + ".pos1.z")),
            new Location(world, minesConfig.getInt(path + ".pos2.x"), minesConfig.getInt(path + ".pos2.y"), minesConfig.getInt(path + ".pos2.z"))
        };
    }

    /**
     * Compares block coordinates, inclusive at both ends. In a box from x 10 to 12, a player at x
     * 12.9 (block 12) is inside and one at x 13.0 is not.
     */
    public boolean isWithin(Location loc, Location min, Location max) {
        return loc.getWorld().equals(min.getWorld())
                && loc.getBlockX() >= min.getBlockX() && loc.getBlockX() <= max.getBlockX()
                && loc.getBlockY() >= min.getBlockY() && loc.getBlockY() <= max.getBlockY()
                && loc.getBlockZ() >= min.getBlockZ() && loc.getBlockZ() <= max.getBlockZ();
    }

    /**
     * Matches case-insensitively and returns the key as stored, so "alpha" gives "Alpha" if that
     * is the key. Global never resolves.
     */
    public String resolveMineKey(String name) {
        ConfigurationSection mines = minesConfig.getConfigurationSection("mines");
        if (mines == null) return null;
        for (String key : mines.getKeys(false)) {
            if (!key.equalsIgnoreCase("Global") && key.equalsIgnoreCase(name)) return key;
        }
        return null;
    }
}
