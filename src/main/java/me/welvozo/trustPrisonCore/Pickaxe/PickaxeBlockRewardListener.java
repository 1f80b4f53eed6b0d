/*
 * Grants configured rewards when a player's pickaxe block count crosses numeric milestones under
 * Pickaxe-Blocks-Mined-Rewards.Blocks_Needed_Rewards. Callers pass the old and new totals to
 * checkRewards, which runs the action list of each newly crossed, unclaimed milestone and records
 * the claim in the data config. On join, milestones already reached are marked claimed without a
 * reward, so only crossings seen through checkRewards pay out. resetClaims removes a player's
 * claim record.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class PickaxeBlockRewardListener implements Listener {

    private final TrustPrisonCore plugin;

    public PickaxeBlockRewardListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Non-integer keys are skipped, and milestones are sorted ascending so several crossed at once
     * pay out in order. A milestone counts only when old < needed <= new. For example, old 990 and
     * new 1010 with keys 500 and 1000 fire only 1000.
     */
    public void checkRewards(Player player, int oldTotal, int newTotal) {
        UUID uuid = player.getUniqueId();
        String basePath = "Pickaxe-Blocks-Mined-Rewards.Blocks_Needed_Rewards";

        ConfigurationSection section = plugin.getConfig().getConfigurationSection(basePath);
        if (section == null) return;

        List<Integer> milestones = new ArrayList<>();
        for (String key : section.getKeys(false)) {
            try {
                milestones.add(Integer.parseInt(key));
            } catch (NumberFormatException ignored) {}
        }

        Collections.sort(milestones);

        for (int needed : milestones) {
            if (oldTotal < needed && newTotal >= needed) {
                if (!hasClaimed(uuid, needed)) {
                    giveReward(player, section.getStringList(String.valueOf(needed)));
                    markClaimed(uuid, needed);
                }
            }
        }
    }

    /**
     * Dispatches actions by prefix: [MESSAGE] sends colored chat, [COMMAND] runs as console, and
     * [TITLE]/[SUBTITLE] are collected, with the last one of each winning. Unknown prefixes are
     * ignored. The title is shown once after the loop, with a missing half sent as an empty
     * string.
     */
    private void giveReward(Player player, List<String> actions) {
        String title = null;
        String subtitle = null;

        for (String action : actions) {
            if (action.startsWith("[MESSAGE]")) {
                String msg = action.replace("[MESSAGE]", "").trim().replace("%player%", player.getName());
                player.sendMessage(ChatColor.translateAlternateColorCodes('&', msg));
            } else if (action.startsWith("[COMMAND]")) {
                String cmd = action.replace("[COMMAND]", "").trim().replace("%player%", player.getName());
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd);
            } else if (action.startsWith("[TITLE]")) {
                title = ChatColor.translateAlternateColorCodes('&',
                        action.replace("[TITLE]", "").trim().replace("%player%", player.getName()));
            } else if (action.startsWith("[SUBTITLE]")) {
                subtitle = ChatColor.translateAlternateColorCodes('&',
                        action.replace("[SUBTITLE]", "").trim().replace("%player%", player.getName()));
            }
        }

        if (title != null || subtitle != null) {
            player.sendTitle(
                    title != null ? title : "",
                    subtitle != null ? subtitle : "",
                    10, // fadeIn ticks
                    70, // stay ticks (3.5 seconds)
                    20  // fadeOut ticks
            );
        }
    }

    private boolean hasClaimed(UUID uuid, int milestone) {
        return plugin.getDataConfig().getBoolean("players." + uuid + ".claimed_rewards." + milestone, false);
    }

    /**
     * Saves the data file on every mark, so a claim is written to the file as soon as it is
     * granted.
     */
    private void markClaimed(UUID uuid, int milestone) {
        plugin.getDataConfig().set("players." + uuid + ".claimed_rewards." + milestone, true);
        plugin.saveDataFile();
    }

    private void clearClaims(UUID uuid) {
        plugin.getDataConfig().set("players." + uuid + ".claimed_rewards", null);
        plugin.saveDataFile();
    }

    /**
     * Marks every milestone the stored total already reaches as claimed, skipping non-integer
     * keys, without paying anything.
     */
    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        Player player = e.getPlayer();
        UUID uuid = player.getUniqueId();

        int blocks = plugin.getBlocksMined(uuid);
        String basePath = "Pickaxe-Blocks-Mined-Rewards.Blocks_Needed_Rewards";
        ConfigurationSection section = plugin.getConfig().getConfigurationSection(basePath);
        if (section == null) return;

        for (String key : section.getKeys(false)) {
            try {
                int needed = Integer.parseInt(key);
                if (blocks >= needed && !hasClaimed(uuid, needed)) {
                    // On join, just mark as claimed, no reward
                    markClaimed(uuid, needed);
                }
            } catch (NumberFormatException ignored) {}
        }
    }

    /**
     * After a reset, milestones below the current total are re-marked on the next join rather than
     * paid again.
     */
    public void resetClaims(UUID uuid) {
        clearClaims(uuid);
    }
}
