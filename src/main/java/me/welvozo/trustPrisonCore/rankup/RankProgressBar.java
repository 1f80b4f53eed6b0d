/*
 * Draws a ten-segment bar of the balance against the cost of the player's next step and sends it
 * to the action bar, turning & color codes into an Adventure component. startProgressUpdater
 * schedules a repeating task that, for each online player, takes the next rank's cost or, on the
 * last rank, the next prestige's cost, and calls show. After the final prestige nothing is shown.
 * The two other static helpers return a percent and a colored bar string for other callers.
 */
package me.welvozo.trustPrisonCore.rankup;

import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;

import net.kyori.adventure.text.TextComponent;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class RankProgressBar {

    private static final int BAR_LENGTH = 10;
    private static final String FILLED_CHAR = "▰";
    private static final String EMPTY_CHAR = "▰";
    private static final LegacyComponentSerializer SERIALIZER = LegacyComponentSerializer.legacyAmpersand();

    public static void show(Player player, double currentBalance, double cost, boolean isLastRank) {
        // A zero or negative cost shows nothing and avoids dividing by zero.
        if (cost <= 0) return;
        // Capped at 1, so more money than needed shows a full bar and 100%. Example: balance 350
        // against cost 1000 gives 0.35, so round(3.5) fills 4 segments.
        double percent = Math.min(currentBalance / cost, 1.0);
        int filledBars = (int) Math.round(percent * BAR_LENGTH);
        // The displayed percent is truncated while the segment count is rounded, so the two can
        // differ: the example above shows 35% next to 4 of 10 segments.
        int displayPercent = (int) (percent * 100);

        String label = isLastRank ? "&6&lPRESTIGE ⏵" : "&b&lRANKUP ⏵";
        StringBuilder bar = new StringBuilder("&7[");
        for (int i = 0; i < BAR_LENGTH; i++) {
            if (i < filledBars) {
                bar.append("&a").append(FILLED_CHAR);
            } else {
                bar.append("&7").append(EMPTY_CHAR);
            }
        }
        bar.append("&7]");

        String message = String.format("%s %s &f%d%%", label, bar, displayPercent);

        TextComponent component = SERIALIZER.deserialize(message);
        player.sendActionBar(component);
    }

    public static int getProgressPercent(double current, double cost) {
        // A cost of zero or less counts as complete, whereas show draws nothing in that case.
        if (cost <= 0) return 100;
        // Capped at 100 but not floored, so a negative balance gives a negative percent.
        return (int) Math.min(100, (current / cost) * 100);
    }

    public static String getProgressBar(double current, double cost, String fillColor, String emptyColor) {
        // With no cost this returns a full bar in fillColor without the gray brackets that the
        // normal path adds.
        if (cost <= 0) return fillColor + FILLED_CHAR.repeat(BAR_LENGTH);
        double percent = Math.min(current / cost, 1.0);
        int filledBars = (int) Math.round(percent * BAR_LENGTH);

        StringBuilder bar = new StringBuilder("&7[");
        for (int i = 0; i < BAR_LENGTH; i++) {
            if (i < filledBars) {
                bar.append(fillColor).append(FILLED_CHAR);
            } else {
                bar.append(emptyColor).append(EMPTY_CHAR);
            }
        }
        bar.append("&7]");
        return bar.toString();
    }

    public static void startProgressUpdater(TrustPrisonCore plugin) {
        // Runs on the main thread every 40 ticks after a 40-tick delay. The managers are fetched
        // on each pass, so replacements made through the plugin are picked up.
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                UUID uuid = player.getUniqueId();
                double balance = VaultHook.getBalance(player);
                RankManager rankManager = plugin.getRankManager();
                PrestigeManager prestigeManager = plugin.getPrestigeManager();

                String currentRank = rankManager.getPlayerRank(uuid);
                // This is null both on the last rank and when the stored rank is not in the
                // ladder. Either way the player is shown the prestige bar instead.
                RankManager.Rank nextRank = rankManager.getNextRank(currentRank);
                if (nextRank != null) {
                    show(player, balance, nextRank.cost(), false);
                } else {
                    String currentPrestige = prestigeManager.getPlayerPrestige(uuid);
                    PrestigeManager.PrestigeRank nextPrestige = prestigeManager.getNextPrestige(currentPrestige);
                    if (nextPrestige != null) {
                        show(player, balance, nextPrestige.cost(), true);
                    }
                }
            }
        }, 40L, 40L);
    }
}
