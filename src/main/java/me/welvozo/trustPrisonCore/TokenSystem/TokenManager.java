/*
 * Stores token balances in the plugin's data config under "tokens.<uuid>", defaulting to zero, and
 * saves the data file after every change. Reads accept either a Player or a bare UUID.
 */
package me.welvozo.trustPrisonCore.TokenSystem;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.entity.Player;

public class TokenManager {

    private final TrustPrisonCore plugin;

    public TokenManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }


    public int getTokens(Player player) {
        return plugin.getDataConfig().getInt("tokens." + player.getUniqueId(), 0);
    }


    public void addTokens(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int current = getTokens(player);
        // A negative amount lowers the balance with no floor, unlike removeTokens and setTokens.
        plugin.getDataConfig().set("tokens." + uuid, current + amount);
        saveTokens();
    }


    public void removeTokens(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        int current = getTokens(player);
        // Clamped at zero: a balance of 20 minus 50 stores 0.
        plugin.getDataConfig().set("tokens." + uuid, Math.max(0, current - amount));
        saveTokens();
    }


    public void setTokens(Player player, int amount) {
        UUID uuid = player.getUniqueId();
        plugin.getDataConfig().set("tokens." + uuid, Math.max(0, amount));
        saveTokens();
    }


    public void saveTokens() {
        plugin.saveDataFile();
    }

    public boolean hasEnoughTokens(Player player, int cost) {
        return getTokens(player) >= cost;
    }

    /**
     * Succeeds only when the balance covers the cost: 100 with a cost of 40 leaves 60, while 30
     * with a cost of 40 changes nothing and returns false.
     */
    public boolean tryPurchase(Player player, int cost) {
        if (hasEnoughTokens(player, cost)) {
            removeTokens(player, cost);
            return true;
        }
        return false;
    }
    /**
     * Reads the same path by UUID, so no Player object is needed.
     */
    public int getTokens(UUID uuid) {
        return plugin.getDataConfig().getInt("tokens." + uuid, 0);
    }
}
