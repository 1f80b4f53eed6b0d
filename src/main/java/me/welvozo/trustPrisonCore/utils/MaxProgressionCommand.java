/*
 * Handles /maxrankup and /prestigemax by repeatedly buying the next rank or prestige with the
 * player's Vault balance. It stops when the player cannot afford the next step or no next step
 * exists. The constructor registers this instance as executor of both commands, so both must be
 * declared for the plugin or getCommand returns null. onCommand turns away non-players and
 * dispatches by command name. The two handlers read and write progression through RankManager and
 * PrestigeManager and charge money through VaultHook.
 */
package me.welvozo.trustPrisonCore.utils;

import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;
import me.welvozo.trustPrisonCore.rankup.RankManager;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MaxProgressionCommand implements CommandExecutor {

    private final RankManager rankManager;
    private final PrestigeManager prestigeManager;
    private final TrustPrisonCore plugin;

    public MaxProgressionCommand(TrustPrisonCore plugin, RankManager rankManager, PrestigeManager prestigeManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.prestigeManager = prestigeManager;
        plugin.getCommand("maxrankup").setExecutor(this);
        plugin.getCommand("prestigemax").setExecutor(this);
    }

    /**
     * Adds a fixed tag to each reply and translates '&' codes, so msg may itself contain colour
     * codes.
     */
    private void send(CommandSender sender, String msg) {
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lTPC &7\u00bb &f" + msg));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused because both handlers need a player's UUID and
        // balance.
        if (!(sender instanceof Player player)) {
            send(sender, "Only players can use this command.");
            return true;
        }

        // Dispatch uses the command's registered name, not the label, so aliases reach the same
        // handler.
        if (command.getName().equalsIgnoreCase("maxrankup")) {
            handleMaxRankup(player);
        } else if (command.getName().equalsIgnoreCase("prestigemax")) {
            handleMaxPrestige(player);
        } else {
            send(sender, "Unknown command.");
        }
        return true;
    }

    private void handleMaxRankup(Player player) {
        UUID uuid = player.getUniqueId();
        String current = rankManager.getPlayerRank(uuid);
        RankManager.Rank next;
        int rankups = 0;

        // Each pass re-reads the balance after the previous withdrawal. It stops at the first rank
        // the player cannot afford, or when getNextRank returns null. Example: with a balance of
        // 500 and next ranks costing 200 then 400, the first rankup leaves 300, the 400 rank
        // fails, so rankups = 1.
        while ((next = rankManager.getNextRank(current)) != null && VaultHook.getBalance(player) >= next.cost()) {
            VaultHook.withdraw(player, next.cost());
            rankManager.setPlayerRank(uuid, next.name());
            // current must advance so the next lookup starts from the rank just bought.
            current = next.name();
            rankups++;
        }

        if (rankups == 0) {
            send(player, "You cannot afford any more rankups.");
        } else {
            send(player, "You ranked up " + rankups + " times. New rank: " + ChatColor.translateAlternateColorCodes('&', rankManager.getRank(current).prefix()));
        }
    }

    private void handleMaxPrestige(Player player) {
        UUID uuid = player.getUniqueId();
        String currentRank = rankManager.getPlayerRank(uuid);
        // The final rank is the last element of getAllRanks. With no ranks configured it is null,
        // and prestiging is refused.
        String lastRank = rankManager.getAllRanks().isEmpty() ? null : rankManager.getAllRanks().get(rankManager.getAllRanks().size() - 1).name();

        if (lastRank == null || !currentRank.equalsIgnoreCase(lastRank)) {
            send(player, "You must reach the final rank before using /prestigemax.");
            return;
        }

        String currentPrestigeName = prestigeManager.getPlayerPrestige(uuid);
        PrestigeManager.PrestigeRank next;
        PrestigeManager.PrestigeRank currentPrestige = prestigeManager.getPrestige(currentPrestigeName);
        int prestiged = 0;

        // A null name is passed when the stored prestige does not resolve to a PrestigeRank.
        // Besides affordability, each pass requires the player to still hold the final rank. Each
        // prestige resets the rank to the first element of getAllRanks before that check runs
        // again.
        while ((next = prestigeManager.getNextPrestige(currentPrestige != null ? currentPrestige.name() : null)) != null &&
                VaultHook.getBalance(player) >= next.cost() && rankManager.getPlayerRank(uuid).equalsIgnoreCase(lastRank)) {
            VaultHook.withdraw(player, next.cost());
            prestigeManager.setPlayerPrestige(uuid, next.name());
            if (!rankManager.getAllRanks().isEmpty()) {
                rankManager.setPlayerRank(uuid, rankManager.getAllRanks().get(0).name());
            }
            currentPrestige = next;
            prestiged++;
        }

        if (prestiged == 0) {
            send(player, "You cannot afford to prestige or you're at the max prestige.");
        } else {
            // currentPrestige is non-null here, because prestiged > 0 means it was set to a rank
            // returned by getNextPrestige.
            send(player, "You prestiged " + prestiged + " times. New prestige: " + ChatColor.translateAlternateColorCodes('&', currentPrestige.prefix()));
        }
    }
}
