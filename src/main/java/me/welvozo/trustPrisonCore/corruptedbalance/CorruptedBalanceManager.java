/*
 * Keeps corrupted balances for players and gangs as integers in the plugin's shared data
 * configuration, keyed by player UUID or lower-cased gang id. Reads default to 0, and every write
 * clamps negatives to 0 and saves the data file right away. The add, remove and transfer methods
 * are read-then-write compositions of these, so each triggers one or two saves.
 */
package me.welvozo.trustPrisonCore.corruptedbalance;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class CorruptedBalanceManager {

    private final TrustPrisonCore plugin;

    public CorruptedBalanceManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    public int getPlayerBalance(UUID uuid) {
        FileConfiguration data = plugin.getDataConfig();
        return data.getInt("players." + uuid.toString() + ".corrupted_balance", 0);
    }

    public void setPlayerBalance(UUID uuid, int amount) {
        FileConfiguration data = plugin.getDataConfig();
        // Negative values are stored as 0, and the file is saved on every call, not batched.
        data.set("players." + uuid.toString() + ".corrupted_balance", Math.max(0, amount));
        plugin.saveDataFile();
    }

    public void addPlayerBalance(UUID uuid, int amount) {
        setPlayerBalance(uuid, getPlayerBalance(uuid) + amount);
    }

    public boolean removePlayerBalance(UUID uuid, int amount) {
        int current = getPlayerBalance(uuid);
        // A balance below the amount returns false with nothing written: 200 minus 150 stores 50,
        // while 200 minus 250 stores nothing.
        if (current < amount) return false;
        setPlayerBalance(uuid, current - amount);
        return true;
    }

    public int getGangBalance(String gangId) {
        FileConfiguration data = plugin.getDataConfig();
        // Lower-casing makes Alpha and alpha the same gang entry.
        return data.getInt("gangs." + gangId.toLowerCase() + ".corrupted_balance", 0);
    }

    public void setGangBalance(String gangId, int amount) {
        FileConfiguration data = plugin.getDataConfig();
        data.set("gangs." + gangId.toLowerCase() + ".corrupted_balance", Math.max(0, amount));
        plugin.saveDataFile();
    }

    public void addGangBalance(String gangId, int amount) {
        setGangBalance(gangId, getGangBalance(gangId) + amount);
    }

    public boolean removeGangBalance(String gangId, int amount) {
        int current = getGangBalance(gangId);
        if (current < amount) return false;
        setGangBalance(gangId, current - amount);
        return true;
    }

    public boolean depositToGang(Player player, String gangId, int amount) {
        UUID uuid = player.getUniqueId();
        // The gang is credited only after the player's debit succeeds, so a failed deposit changes
        // neither balance.
        if (removePlayerBalance(uuid, amount)) {
            addGangBalance(gangId, amount);
            return true;
        }
        return false;
    }

    public boolean withdrawFromGang(Player player, String gangId, int amount) {
        UUID uuid = player.getUniqueId();
        // The gang is debited first, and the player is credited only when the gang held enough.
        if (removeGangBalance(gangId, amount)) {
            addPlayerBalance(uuid, amount);
            return true;
        }
        return false;
    }
}
