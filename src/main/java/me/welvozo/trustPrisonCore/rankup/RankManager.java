/*
 * Holds the ordered rank ladder from the "ranks" list of the rankup config, a lowercase
 * name-to-position index over it, and each player's rank name mirrored in the "ranks" section of
 * the data config. The constructor only stores the data config, so reload must run before any
 * lookup, or the ladder is empty. List position defines the order: next rank, last rank, the
 * at-or-above check and the cumulative warp nodes all come from positions found through the index.
 * setPlayerRank updates memory and config and then runs the optional change callback.
 */
package me.welvozo.trustPrisonCore.rankup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class RankManager {

    private final List<Rank> ranks = new ArrayList<>();
    private final Map<UUID, String> playerRanks = new HashMap<>();
    private final FileConfiguration dataConfig;
    private FileConfiguration rankupConfig;
    /**
     * Keys are lowercased with Locale.ROOT, so lookups ignore case whatever the server locale is.
     * If two ranks share a name, the later one wins the index.
     */
    private final Map<String, Integer> rankIndexLookup = new HashMap<>();
    private Consumer<UUID> onRankChange;

    public RankManager(FileConfiguration rankDataConfig) {
        this.dataConfig = rankDataConfig;
    }

    public void reload(FileConfiguration newRankupConfig) {
        this.rankupConfig = newRankupConfig;
        loadRanks();
        loadPlayerRanks();
    }

    public void loadRanks() {
        ranks.clear();
        rankIndexLookup.clear();
        // Without a config, or without a "ranks" key, the ladder and the index both stay empty.
        if (rankupConfig == null || !rankupConfig.contains("ranks")) return;



        List<Map<?, ?>> list = rankupConfig.getMapList("ranks");
        // idx counts every entry, including entries with a null name, so indexes stay aligned with
        // positions in ranks.
        int idx = 0;
        for (Map<?, ?> section : list) {
            String name = (String) section.get("name");
            String prefix = (String) section.get("prefix");
            // A missing cost throws here and leaves only the earlier ranks loaded.
            double cost = Double.parseDouble(section.get("cost").toString());
            Rank rank = new Rank(name, prefix, cost);
            ranks.add(rank);

            if (name != null) {
                rankIndexLookup.put(name.toLowerCase(Locale.ROOT), idx);
            }
            idx++;
        }
    }

    public void loadPlayerRanks() {
        playerRanks.clear();
        if (!dataConfig.isConfigurationSection("ranks")) return;

        for (String uuidStr : dataConfig.getConfigurationSection("ranks").getKeys(false)) {
            String rank = dataConfig.getString("ranks." + uuidStr);
            if (rank != null) {
                playerRanks.put(UUID.fromString(uuidStr), rank);
            }
        }
    }

    public void savePlayerRanks() {
        for (Map.Entry<UUID, String> entry : playerRanks.entrySet()) {
            dataConfig.set("ranks." + entry.getKey().toString(), entry.getValue());
        }
    }

    /**
     * Writes memory and data config but fires no callback, unlike setPlayerRank.
     */
    public void savePlayerRank(UUID uuid, String rankName) {
        playerRanks.put(uuid, rankName);
        dataConfig.set("ranks." + uuid.toString(), rankName);
    }

    public Map<UUID, String> getAllPlayerRanks() {
        return playerRanks;
    }

    public record Rank(String name, String prefix, double cost) {}

    public Rank getRank(String name) {
        if (name == null) return null;
        Integer i = rankIndexLookup.get(name.toLowerCase(java.util.Locale.ROOT));
        // The index is checked against the list size so a stale entry cannot read past the list.
        if (i == null || i < 0 || i >= ranks.size()) return null;
        return ranks.get(i);
    }

    public Rank getNextRank(String currentName) {
        int i = getRankIndex(currentName);
        // Example with ladder A, B, C: "a" gives B, "c" gives null as the last rank, and an
        // unknown name (index -1) gives null.
        if (i < 0 || i >= ranks.size() - 1) return null;
        return ranks.get(i + 1);
    }

    public List<Rank> getAllRanks() {
        return ranks;
    }

    public String getPlayerRank(UUID uuid) {
        // A player with no entry counts as being on the first rank. With no ranks loaded, the
        // default is the empty string.
        return playerRanks.getOrDefault(uuid, ranks.isEmpty() ? "" : ranks.get(0).name());
    }

    public String getPlayerRank(Player player) {
        return getPlayerRank(player.getUniqueId());
    }

    public void setPlayerRank(UUID uuid, String rankName) {
        playerRanks.put(uuid, rankName);
        savePlayerRank(uuid, rankName);
        if (onRankChange != null) {
            // Listener exceptions are swallowed so the stored rank stays set.
            try { onRankChange.accept(uuid); } catch (Exception ignored) {}
        }
    }


    public double getRankCost(String rankName) {
        Rank rank = getRank(rankName);
        return rank != null ? rank.cost() : 0.0;
    }

    public boolean isLastRank(Player player) {
        String current = getPlayerRank(player);
        if (ranks.isEmpty()) return false;
        // Because of the first-rank default, a player with no entry on a one-rank ladder counts as
        // being on the last rank.
        return current.equalsIgnoreCase(ranks.get(ranks.size() - 1).name());
    }

    public int getRankIndex(String rankName) {
        if (rankName == null) return -1;
        Integer idx = rankIndexLookup.get(rankName.toLowerCase(java.util.Locale.ROOT));
        return idx == null ? -1 : idx;
    }

    public boolean isAtOrAbove(String playerRank, String requiredRank) {
        int p = getRankIndex(playerRank);
        int r = getRankIndex(requiredRank);
        // An unknown name on either side gives false. Example with ladder A, B, C:
        // isAtOrAbove("C", "B") compares 2 >= 1 and gives true.
        return p >= 0 && r >= 0 && p >= r;
    }

    /**
     * Collects a warp permission node for every rank up to and including the current one. Example
     * with ladder A, B, C and current "B": essentials.warps.a, then essentials.warps.b. The
     * LinkedHashSet keeps ladder order and drops repeats from names that differ only in case.
     */
    public Set<String> getCumulativeWarpNodesUpTo(String currentRankName) {
        int idx = getRankIndex(currentRankName);
        if (idx < 0) return Collections.emptySet();

        LinkedHashSet<String> nodes = new LinkedHashSet<>();
        for (int i = 0; i <= idx && i < ranks.size(); i++) {
            String rankName = ranks.get(i).name();
            // Null and blank names would make an empty node suffix, so they are skipped.
            if (rankName == null || rankName.isBlank()) continue;
            String node = "essentials.warps." + rankName.toLowerCase(java.util.Locale.ROOT);
            nodes.add(node);
        }
        return nodes;
    }

    public void setOnRankChange(Consumer<UUID> onRankChange) {
        this.onRankChange = onRankChange;
    }

}
