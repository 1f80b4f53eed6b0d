/*
 * Reads and writes each player's backpack enchant levels and stored block counts in the plugin's
 * data configuration, keyed by player UUID. Levels sit under backpacks.<uuid>.<enchant> and stored
 * blocks under backpackstorage.<uuid>.<MATERIAL>; a material entry is deleted rather than kept at
 * zero or below, except by addStoredBlock. Every method that changes data saves the whole data
 * file at once. If the player is online, it then has BackpackManager refresh their backpack item
 * so the item follows the data. Capacity is looked up in the main config from the capacity enchant
 * level.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class BackpackDataManager {
    private final TrustPrisonCore plugin;
    /**
     * Data configuration fetched once at construction; every read and write here goes through it,
     * and plugin.saveDataFile persists it.
     */
    private final FileConfiguration data;

    public BackpackDataManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.data = plugin.getDataConfig();
    }

    /**
     * Bukkit.getPlayer returns null for offline players, so data changed while they are offline is
     * saved without touching any item.
     */
    private void updateBackpack(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        if (player != null && player.isOnline()) {
            BackpackManager.updatePlayerBackpackItem(plugin, player);
        }
    }

    public int getEnchantLevel(UUID uuid, String enchant) {
        // A missing level reads as 0, the same as an enchant never bought.
        return data.getInt("backpacks." + uuid + "." + enchant, 0);
    }

    public void setEnchantLevel(UUID uuid, String enchant, int level) {
        data.set("backpacks." + uuid + "." + enchant, level);
        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    public boolean hasBackpack(UUID uuid) {
        // True once the player's backpacks section exists, whatever keys it holds.
        return data.contains("backpacks." + uuid);
    }

    public void ensureBackpackData(UUID uuid) {
        // Defaults are written only when there is no section, so existing levels are never reset;
        // capacity starts at 1, autosell and sell-multiplier at 0 and 1.
        if (!hasBackpack(uuid)) {
            data.set("backpacks." + uuid + ".autosell", 0);
            data.set("backpacks." + uuid + ".capacity", 1);
            data.set("backpacks." + uuid + ".sell-multiplier", 1);
            plugin.saveDataFile();
            updateBackpack(uuid);
        }
    }

    public Map<Material, Integer> getStoredBlocks(UUID uuid) {
        Map<Material, Integer> stored = new HashMap<>();
        String basePath = "backpackstorage." + uuid;
        // No storage section gives an empty map, never null.
        if (!data.isConfigurationSection(basePath)) return stored;

        for (String key : data.getConfigurationSection(basePath).getKeys(false)) {
            // Keys that aren't valid Material names, and counts of zero or less, are left out of
            // the result.
            Material material = Material.getMaterial(key);
            if (material != null) {
                int amount = data.getInt(basePath + "." + key);
                if (amount > 0) stored.put(material, amount);
            }
        }
        return stored;
    }

    public void setStoredBlock(UUID uuid, Material type, int amount) {
        String path = "backpackstorage." + uuid + "." + type.name();
        // Setting a path to null deletes it, which keeps zero and negative counts out of the file.
        if (amount > 0) data.set(path, amount);
        else data.set(path, null);
        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    public void addStoredBlock(UUID uuid, Material type, int amount) {
        String path = "backpackstorage." + uuid + "." + type.name();
        int current = data.getInt(path, 0);
        // There is no bound or capacity check here; e.g. 40 stored plus 25 writes 65.
        data.set(path, current + amount);
        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    public void storeBlock(UUID uuid, Material type, int amount) {
        addStoredBlock(uuid, type, amount);
    }

    public void removeStoredBlock(UUID uuid, Material type, int amount) {
        String path = "backpackstorage." + uuid + "." + type.name();
        int current = data.getInt(path, 0);
        // Clamped at zero: 30 stored minus 50 gives 0, which deletes the entry.
        int updated = Math.max(0, current - amount);
        if (updated > 0) data.set(path, updated);
        else data.set(path, null);
        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    /**
     * All removals are applied first, then the file is saved and the item refreshed once, not once
     * per material; a result of zero or less deletes that material.
     */
    public void removeStoredBlocks(UUID uuid, Map<Material, Integer> toRemove) {
        String basePath = "backpackstorage." + uuid;

        for (Map.Entry<Material, Integer> entry : toRemove.entrySet()) {
            Material mat = entry.getKey();
            String path = basePath + "." + mat.name();
            int current = data.getInt(path, 0);
            int newAmount = current - entry.getValue();
            if (newAmount > 0) data.set(path, newAmount);
            else data.set(path, null);
        }

        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    public void clearStoredBlocks(UUID uuid) {
        data.set("backpackstorage." + uuid, null);
        plugin.saveDataFile();
        updateBackpack(uuid);
    }

    public boolean isBackpackFull(UUID uuid) {
        // Full once the sum over all materials reaches the limit; e.g. 10000 stored against a
        // 10000 limit counts as full.
        return getStoredAmount(uuid) >= getMaxStorage(uuid);
    }

    public int getStoredAmount(UUID uuid) {
        return getStoredBlocks(uuid).values().stream().mapToInt(i -> i).sum();
    }

    public int getMaxStorage(UUID uuid) {
        int level = getEnchantLevel(uuid, "capacity");
        // Reads backpackenchants.capacity.levels.<level>, e.g. levels.1 for level 1, and falls
        // back to 10000 when that level has no entry.
        return plugin.getConfig().getInt("backpackenchants.capacity.levels." + level, 10000);
    }

    public Map<Material, Integer> getBackpackStorage(UUID uuid) {
        // Each call builds a new map, so editing the result doesn't change stored data.
        return getStoredBlocks(uuid);
    }

    public void removeFromBackpackStorage(UUID uuid, Material type, int amount) {
        removeStoredBlock(uuid, type, amount);
    }

    public void save() {
        plugin.saveDataFile();
    }
}
