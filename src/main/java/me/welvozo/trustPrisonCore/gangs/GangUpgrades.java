/*
 * Tracks each gang's island and member upgrade levels in memory. The levels are filled from the
 * "gangs" section of the plugin's data config and written back through saveUpgrades after every
 * upgrade. A gang with no recorded level counts as level 1.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.HashMap;
import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.configuration.file.FileConfiguration;

public class GangUpgrades {

    private final TrustPrisonCore plugin;
    private final Map<String, Integer> islandLevels = new HashMap<>();
    private final Map<String, Integer> memberLevels = new HashMap<>();

    public GangUpgrades(TrustPrisonCore plugin) {
        this.plugin = plugin;
        loadUpgrades();
    }

    public void loadUpgrades() {
        FileConfiguration data = plugin.getDataConfig();
        if (!data.isConfigurationSection("gangs")) return;

        // Existing map entries are overwritten, not cleared, so gangs missing from the file keep
        // whatever level they already had in memory.
        for (String gang : data.getConfigurationSection("gangs").getKeys(false)) {
            int islandLevel = data.getInt("gangs." + gang + ".upgrades.island", 1);
            int memberLevel = data.getInt("gangs." + gang + ".upgrades.members", 1);

            islandLevels.put(gang, islandLevel);
            memberLevels.put(gang, memberLevel);
        }
    }

    public void saveUpgrades() {
        FileConfiguration data = plugin.getDataConfig();

        for (String gang : islandLevels.keySet()) {
            data.set("gangs." + gang + ".upgrades.island", islandLevels.get(gang));
        }
        for (String gang : memberLevels.keySet()) {
            data.set("gangs." + gang + ".upgrades.members", memberLevels.get(gang));
        }

        // Every entry of both maps is written before the file is saved, so a single upgrade call
        // rewrites the levels of all gangs.
        plugin.saveDataFile();
    }

    public int getIslandLevel(String gang) {
        return islandLevels.getOrDefault(gang, 1);
    }

    public int getMemberLevel(String gang) {
        return memberLevels.getOrDefault(gang, 1);
    }

    public void upgradeIsland(String gang) {
        // A gang with no entry reads as 1 and is stored as 2 after its first upgrade.
        islandLevels.put(gang, getIslandLevel(gang) + 1);
        saveUpgrades();
    }

    public void upgradeMembers(String gang) {
        memberLevels.put(gang, getMemberLevel(gang) + 1);
        saveUpgrades();
    }
}
