/*
 * Exposes a player's corrupted balance to PlaceholderAPI under the "corruptedbalance" identifier.
 * It ignores the params part and shortens the stored amount with the same k/m/b formatting used by
 * the other hooks.
 */
package me.welvozo.trustPrisonCore.Hooks;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.OfflinePlayer;
import org.jetbrains.annotations.NotNull;

public class CorruptedBalancePlaceholderHook extends PlaceholderExpansion {

    private final TrustPrisonCore plugin;
    public CorruptedBalancePlaceholderHook(TrustPrisonCore plugin) { this.plugin = plugin; }

    @Override public @NotNull String getIdentifier() { return "corruptedbalance"; }
    @Override public @NotNull String getAuthor() { return "WelvoZo"; }
    @Override public @NotNull String getVersion() { return plugin.getDescription().getVersion(); }
    @Override public boolean persist() { return true; }

    @Override
    public String onRequest(OfflinePlayer p, @NotNull String params) {
        // A null player yields "0", so the placeholder still shows a number rather than being left
        // unresolved.
        if (p == null) return "0";
        UUID uuid = p.getUniqueId();
        long saldo = plugin.getCorruptedBalanceManager().getPlayerBalance(uuid);
        return formatNumber(saldo);
    }

    private String formatNumber(long number) {
        // Locale.ROOT keeps the decimal separator as ".", which the ".0" removal depends on. For
        // example, 2,000,000,000 gives "2.0b" and then "2b", while 1,500,000,000 stays "1.5b".
        if (number >= 1_000_000_000) return String.format(Locale.ROOT, "%.1fb", number / 1_000_000_000.0).replace(".0", "");
        if (number >= 1_000_000)     return String.format(Locale.ROOT, "%.1fm", number / 1_000_000.0).replace(".0", "");
        if (number >= 1_000)         return String.format(Locale.ROOT, "%.1fk", number / 1_000.0).replace(".0", "");
        return String.valueOf(number);
    }
}
