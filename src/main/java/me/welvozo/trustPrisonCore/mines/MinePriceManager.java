package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.rankup.RankManager;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Manages MineSellPrices.yml: per-mine required rank and per-material prices.
 * Determines the best eligible price for a player given their rank.
 */
public class MinePriceManager {

    static class MineDef {
        String displayName; // exact section name as in file
        String requiredRank; // may be null
        Map<Material, Double> prices = new HashMap<>();
    }

    private final TrustPrisonCore plugin;
    private File file;
    private FileConfiguration cfg;
    private final Map<String, MineDef> mines = new HashMap<>(); // key = lower-case section key

    public MinePriceManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
        load();
    }

    
    /**
 * Loads MineSellPrices.yml into memory.
 */
public void load() {
        try {
            if (file == null) {
                file = new File(plugin.getDataFolder(), "MineSellPrices.yml");
            }
            if (!file.exists()) {
                plugin.saveResource("MineSellPrices.yml", false);
            }
            cfg = YamlConfiguration.loadConfiguration(file);
            mines.clear();
            ConfigurationSection root = cfg.getConfigurationSection("mines");
            if (root != null) {
                for (String mineKeyExact : root.getKeys(false)) {
                    ConfigurationSection ms = root.getConfigurationSection(mineKeyExact);
                    if (ms == null) continue;
                    MineDef def = new MineDef();
                    def.displayName = mineKeyExact;
                    def.requiredRank = ms.getString("required-rank", "A");
                    ConfigurationSection prices = ms.getConfigurationSection("prices");
                    if (prices != null) {
                        for (String matKey : prices.getKeys(false)) {
                            try {
                                Material mat = Material.valueOf(matKey.toUpperCase(Locale.ROOT));
                                def.prices.put(mat, prices.getDouble(matKey, 0.0));
                            } catch (IllegalArgumentException ignored) {}
                        }
                    }
                    mines.put(mineKeyExact.toLowerCase(Locale.ROOT), def);
                }
            }
            plugin.getLogger().info("[MinePriceManager] Loaded " + mines.size() + " mine price sets.");
        } catch (Exception ex) {
            plugin.getLogger().severe("[MinePriceManager] Failed to load MineSellPrices.yml: " + ex.getMessage());
        }
    }
    
    /**
 * Reloads MineSellPrices.yml into memory.
 */
public void reload() { load(); }

    /**
     * Returns the best eligible price for the given player and material.
     * Eligibility is based on their rank's index against the mine's required rank.
     */
    public double getBestEligiblePrice(Player player, Material mat) {
        RankManager ranks = plugin.getRankManager();
        String playerRank = ranks.getPlayerRank(player.getUniqueId());
        if (playerRank == null) return 0.0; // no ranks yet => no access
        int playerIndex = ranks.getRankIndex(playerRank);
        if (playerIndex < 0) return 0.0;
        double best = 0.0;
        for (MineDef def : mines.values()) {
            int requiredIndex = ranks.getRankIndex(def.requiredRank);
            if (requiredIndex < 0) continue; // invalid requirement => ineligible
            if (playerIndex >= requiredIndex) {
                Double p = def.prices.get(mat);
                if (p != null && p > best) best = p;
            }
        }
        return best;
    }

    /** Returns the price for a material in a specific mine, or 0 if none is set. */
    public double getMineMaterialPrice(String mineName, Material mat) {
        MineDef def = mines.get(canonicalMineKey(mineName).toLowerCase(Locale.ROOT));
        if (def == null) return 0.0;
        return def.prices.getOrDefault(mat, 0.0);
    }

    /** Admin: set or update price for a material in a specific mine. */
    public boolean setMineMaterialPrice(String mineName, Material mat, double price) {
        String canonExact = canonicalMineKey(mineName); // preserves file key case
        String canonLower = canonExact.toLowerCase(Locale.ROOT);
        try {
            MineDef def = mines.computeIfAbsent(canonLower, k -> {
                MineDef nd = new MineDef();
                nd.displayName = canonExact;
                nd.requiredRank = "A";
                return nd;
            });
            def.displayName = canonExact; // ensure canonical display
            def.prices.put(mat, price);
            ensureMineSection(canonExact);
            String base = "mines." + canonExact;
            // Always persist required-rank
            cfg.set(base + ".required-rank", def.requiredRank != null ? def.requiredRank : "A");
            cfg.set(base + ".prices." + mat.name(), price);
            cfg.save(file);
            return true;
        } catch (Exception ex) {
            plugin.getLogger().severe("[MinePriceManager] setMineMaterialPrice failed: " + ex.getMessage());
            return false;
        }
    }

    /** Admin: remove a per-mine material override. Material still sellable in other eligible mines. */
    public boolean removeMineMaterialPrice(String mineName, Material mat) {
        String canonExact = canonicalMineKey(mineName);
        String canonLower = canonExact.toLowerCase(Locale.ROOT);
        try {
            MineDef def = mines.get(canonLower);
            if (def != null) {
                def.prices.remove(mat);
            }
            // Keys are matched ignoring case, as load reads them
            ConfigurationSection prices = cfg.getConfigurationSection("mines." + canonExact + ".prices");
            if (prices != null) for (String key : prices.getKeys(false)) {
                if (key.equalsIgnoreCase(mat.name())) {
                    prices.set(key, null); // remove key
                    cfg.save(file);
                }
            }
            return true;
        } catch (Exception ex) {
            plugin.getLogger().severe("[MinePriceManager] removeMineMaterialPrice failed: " + ex.getMessage());
            return false;
        }
    }

    /** Ensure a mine has a required-rank. If absent or missing, assign provided rank. */
    public void setRequiredRankIfAbsent(String mineName, String requiredRank) {
        String canonExact = canonicalMineKey(mineName); // preserves file casing
        String canonLower = canonExact.toLowerCase(Locale.ROOT);
        MineDef def = mines.computeIfAbsent(canonLower, k -> {
            MineDef nd = new MineDef();
            nd.displayName = canonExact;
            nd.requiredRank = requiredRank;
            return nd;
        });
        if (def.requiredRank == null) def.requiredRank = requiredRank;
        ensureMineSection(canonExact);
        String base = "mines." + canonExact;
        if (!cfg.isSet(base + ".required-rank")) {
            def.requiredRank = requiredRank; // load gave it the default A
            cfg.set(base + ".required-rank", requiredRank);
            try { cfg.save(file); } catch (Exception ignored) {}
        }
    }

    private void ensureMineSection(String mineKeyExact) {
        if (cfg.getConfigurationSection("mines") == null) cfg.createSection("mines");
        if (cfg.getConfigurationSection("mines." + mineKeyExact) == null) cfg.createSection("mines." + mineKeyExact);
        if (cfg.getConfigurationSection("mines." + mineKeyExact + ".prices") == null) cfg.createSection("mines." + mineKeyExact + ".prices");
    }

    private String canonicalMineKey(String input) {
        // resolve through MineUtils first, then fallback to exact casing in file
        String fromMinesYml = plugin.getMineUtils().resolveMineKey(input);
        if (fromMinesYml != null) return fromMinesYml;
        ConfigurationSection root = cfg.getConfigurationSection("mines");
        if (root != null) {
            for (String k : root.getKeys(false)) {
                if (k.equalsIgnoreCase(input)) return k;
            }
        }
        return input; // as last resort
    }

    /**
 * Gets display name for a mine.
 *
 * @param mineName The mineName.
 */
public String getDisplayName(String mineName) {
        MineDef def = mines.get(canonicalMineKey(mineName).toLowerCase(Locale.ROOT));
        return def != null && def.displayName != null ? def.displayName : canonicalMineKey(mineName);
    }
}
