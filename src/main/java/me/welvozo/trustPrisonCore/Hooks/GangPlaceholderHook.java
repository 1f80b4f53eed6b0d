/*
 * Answers "gang_*" placeholders for a player by looking up the player's gang once and then letting
 * the lowercased params pick the bank balance, member count or leader name. Each value has its own
 * fallback when the player has no gang. Values come from the gang manager and the corrupted
 * balance manager reached through the plugin instance.
 */
package me.welvozo.trustPrisonCore.Hooks;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class GangPlaceholderHook extends PlaceholderExpansion {

    private final TrustPrisonCore plugin;

    public GangPlaceholderHook(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public @NotNull String getIdentifier() {
        return "gang";
    }

    @Override
    public @NotNull String getAuthor() {
        return "WelvoZo";
    }

    @Override
    public @NotNull String getVersion() {
        return plugin.getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        return true;
    }

    /**
     * The gang lookup runs before the switch on every request, even for params that end up
     * returning null.
     */
    @Override
    public String onRequest(OfflinePlayer p, @NotNull String params) {
        if (p == null) return "0";

        UUID uuid = p.getUniqueId();
        Gang gang = plugin.getGangManager().getPlayerGang(uuid);

        switch (params.toLowerCase(Locale.ROOT)) {
            case "bank":
                if (gang == null) return "0";
                // The bank balance is stored under the gang key that the gang manager derives for
                // the gang, not under the Gang object itself.
                String gangKey = plugin.getGangManager().getGangKey(gang);
                long bal = plugin.getCorruptedBalanceManager().getGangBalance(gangKey);
                return formatNumber(bal);

            case "members":
                if (gang == null) return "0";
                return String.valueOf(gang.getMembers().size());

            case "leader":
                if (gang == null || gang.getLeader() == null) return "None";
                // getName() can be null for a UUID the server has no name for, hence the "Unknown"
                // fallback, which is distinct from "None" when the gang has no leader at all.
                String leaderName = Bukkit.getOfflinePlayer(gang.getLeader()).getName();
                return leaderName != null ? leaderName : "Unknown";

            // Returning null tells PlaceholderAPI that this placeholder is not handled.
            default:
                return null;
        }
    }

    private String formatNumber(long number) {
        if (number >= 1_000_000_000) return String.format(Locale.ROOT, "%.1fb", number / 1_000_000_000.0).replace(".0", "");
        if (number >= 1_000_000)     return String.format(Locale.ROOT, "%.1fm", number / 1_000_000.0).replace(".0", "");
        if (number >= 1_000)         return String.format(Locale.ROOT, "%.1fk", number / 1_000.0).replace(".0", "");
        return String.valueOf(number);
    }
}
