/*
 * Keeps the configured prestige ladder in list order, plus each player's current prestige name
 * keyed by UUID, mirrored in the "prestiges" section of the data config. Construction and reload
 * both rebuild the ladder first and then reread player entries from the data config.
 * setPlayerPrestige writes memory and config together and then fires the optional change callback.
 * A player with no entry counts as prestige "0", which getNextPrestige treats as coming before the
 * first prestige. Name lookups ignore case, and nothing here writes the data config to disk.
 */
package me.welvozo.trustPrisonCore.prestige;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class PrestigeManager {

    private final List<PrestigeRank> prestiges = new ArrayList<>();
    private final Map<UUID, String> playerPrestiges = new HashMap<>();
    private final FileConfiguration dataConfig;
    private FileConfiguration prestigeConfig;

    private Consumer<UUID> onPrestigeChange;

    public PrestigeManager(FileConfiguration prestigeConfig, FileConfiguration dataConfig) {
        this.prestigeConfig = prestigeConfig;
        this.dataConfig = dataConfig;
        loadPrestiges();
        loadPlayerPrestiges();
    }

    /**
     * Only the prestige config is swapped. Player entries are reread from the same data config,
     * which already holds everything setPlayerPrestige wrote.
     */
    public void reload(FileConfiguration newConfig) {
        this.prestigeConfig = newConfig;
        loadPrestiges();
        loadPlayerPrestiges();
    }

    public void loadPrestiges() {
        prestiges.clear();
        if (prestigeConfig == null || !prestigeConfig.contains("ranks")) return;

        // Each entry needs a cost, which is parsed from its string form, so a number or a numeric
        // string both work. A missing cost throws partway through the loop and leaves only the
        // earlier prestiges loaded.
        for (Map<?, ?> section : prestigeConfig.getMapList("ranks")) {
            String name = (String) section.get("name");
            String prefix = (String) section.get("prefix");
            double cost = Double.parseDouble(section.get("cost").toString());
            // The warp is optional and stays null when the entry has none.
            String warp = (String) section.getOrDefault("warp", null);
            prestiges.add(new PrestigeRank(name, prefix, cost, warp));
        }
    }


    public void loadPlayerPrestiges() {
        playerPrestiges.clear();
        if (!dataConfig.isConfigurationSection("prestiges")) return;

        for (String uuidStr : dataConfig.getConfigurationSection("prestiges").getKeys(false)) {
            String name = dataConfig.getString("prestiges." + uuidStr);
            if (name != null) {
                // Every key must be a valid UUID string, or UUID.fromString throws.
                playerPrestiges.put(UUID.fromString(uuidStr), name);
            }
        }
    }

    public void setPlayerPrestige(UUID uuid, String prestigeName) {
        playerPrestiges.put(uuid, prestigeName);
        dataConfig.set("prestiges." + uuid.toString(), prestigeName);
        if (onPrestigeChange != null) {
            // Callback exceptions are swallowed so a failing listener cannot block a change that
            // is already stored.
            try { onPrestigeChange.accept(uuid); } catch (Exception ignored) {}
        }
    }

    /**
     * Rewrites every in-memory entry into the data config. Entries are only added or overwritten,
     * never removed.
     */
    public void savePlayerPrestiges() {
        for (Map.Entry<UUID, String> entry : playerPrestiges.entrySet()) {
            dataConfig.set("prestiges." + entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * This is the live map, so changes made by callers alter the manager's state.
     */
    public Map<UUID, String> getAllPlayerPrestiges() {
        return playerPrestiges;
    }

    public record PrestigeRank(String name, String prefix, double cost, String warp) {}

    public PrestigeRank getPrestige(String name) {
        return prestiges.stream()
                .filter(p -> p.name().equalsIgnoreCase(name))
                .findFirst()
                .orElse(null);
    }

    public PrestigeRank getNextPrestige(String currentName) {
        if (prestiges.isEmpty()) return null;
        if (currentName == null || currentName.equalsIgnoreCase("0")) {
            return prestiges.get(0);
        }

        // The loop stops one short of the end so i + 1 stays in range. Matching the last prestige,
        // or matching nothing, returns null. Example with ladder A, B, C: "b" gives C, "c" gives
        // null and "0" gives A.
        for (int i = 0; i < prestiges.size() - 1; i++) {
            if (prestiges.get(i).name().equalsIgnoreCase(currentName)) {
                return prestiges.get(i + 1);
            }
        }

        return null;
    }



    public List<PrestigeRank> getAllPrestiges() {
        return prestiges;
    }

    public String getPlayerPrestige(UUID uuid) {
        return playerPrestiges.getOrDefault(uuid, "0");
    }

    public String getPlayerPrestige(Player player) {
        return getPlayerPrestige(player.getUniqueId());
    }

    public double getPrestigeCost(String prestigeName) {
        PrestigeRank rank = getPrestige(prestigeName);
        // An unknown name costs 0.0.
        return rank != null ? rank.cost() : 0.0;
    }

    public boolean isLastPrestige(Player player) {
        String current = getPlayerPrestige(player);
        // A player who has never prestiged is never at the last prestige.
        if (current.equalsIgnoreCase("0")) return false;
        return !prestiges.isEmpty() && prestiges.get(prestiges.size() - 1).name().equalsIgnoreCase(current);
    }

    public String getPrestigeWarp(String prestigeName) {
        PrestigeRank rank = getPrestige(prestigeName);
        return rank != null ? rank.warp() : null;
    }

    public void setOnPrestigeChange(Consumer<UUID> onPrestigeChange) {
        this.onPrestigeChange = onPrestigeChange;
    }
}
