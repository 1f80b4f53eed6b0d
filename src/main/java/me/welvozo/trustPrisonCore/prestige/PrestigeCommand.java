/*
 * Handles the prestige command for a player who has reached the last configured rank. It checks
 * permission and rank, finds the prestige after the player's current one, charges its cost through
 * VaultHook, records the new prestige and puts the player back on the first rank. It then shows an
 * empty progress bar toward the second rank, messages the player and, unless the config turns it
 * off, broadcasts the prestige to the whole server. Both managers are read from the plugin once in
 * the constructor, so they must exist before this command is built.
 */
package me.welvozo.trustPrisonCore.prestige;

import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.rankup.RankManager;
import me.welvozo.trustPrisonCore.rankup.RankProgressBar;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PrestigeCommand implements CommandExecutor {

    private final TrustPrisonCore plugin;
    private final PrestigeManager prestigeManager;
    private final RankManager rankManager;

    public PrestigeCommand(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.prestigeManager = plugin.getPrestigeManager();
        this.rankManager = plugin.getRankManager();
        // Registering here means that building this object is enough to wire it to the "prestige"
        // command.
        plugin.getCommand("prestige").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            // There is no player to format for, so null is passed as the player context.
            sender.sendMessage(MessageUtils.get(null, "prestige.only-players"));
            return true;
        }
        if (!player.hasPermission("trustprison.prestige.use")) {
            player.sendMessage(MessageUtils.get(player, "prestige.no-permission"));
            return true;
        }

        UUID uuid = player.getUniqueId();
        String currentRank = rankManager.getPlayerRank(uuid);
        // The final rank is the last entry of the configured list, so with no ranks configured
        // nobody can prestige.
        String lastRank = rankManager.getAllRanks().isEmpty() ? null : rankManager.getAllRanks().get(rankManager.getAllRanks().size() - 1).name();
        if (lastRank == null || !currentRank.equalsIgnoreCase(lastRank)) {
            player.sendMessage(MessageUtils.get(player, "prestige.not-final-rank"));
            return true;
        }

        String currentPrestigeName = prestigeManager.getPlayerPrestige(uuid);
        PrestigeManager.PrestigeRank currentPrestige = prestigeManager.getPrestige(currentPrestigeName);
        // A player who never prestiged is stored as "0", which matches no prestige, so null is
        // passed and getNextPrestige returns the first prestige. An unknown stored name takes the
        // same path. Example with ladder P1, P2: current "P1" gives P2, and current "P2" gives
        // null.
        PrestigeManager.PrestigeRank nextPrestige = prestigeManager.getNextPrestige(currentPrestige != null ? currentPrestige.name() : null);

        if (nextPrestige == null) {
            player.sendMessage(MessageUtils.get(player, "prestige.max-prestige"));
            return true;
        }

        double balance = VaultHook.getBalance(player);
        // The check runs before anything is withdrawn, so a short balance changes nothing.
        if (balance < nextPrestige.cost()) {
            player.sendMessage(MessageUtils.get(player, "prestige.not-enough-money", "cost", String.valueOf(nextPrestige.cost())));
            return true;
        }

        // The money is taken before the prestige and rank are written.
        VaultHook.withdraw(player, nextPrestige.cost());

        prestigeManager.setPlayerPrestige(uuid, nextPrestige.name());
        String firstRank = rankManager.getAllRanks().isEmpty() ? null : rankManager.getAllRanks().get(0).name();
        if (firstRank != null) {
            rankManager.setPlayerRank(uuid, firstRank);
            RankManager.Rank nextRank = rankManager.getNextRank(firstRank);
            if (nextRank != null) {
                // The bar is drawn from a balance of 0 toward the second rank's cost, not from the
                // player's real balance.
                RankProgressBar.show(player, 0, nextRank.cost(), false);
            }
        }

        String personalMsg = MessageUtils.get(player, "prestige.prestige-message", "prestige", MessageUtils.colorize(nextPrestige.prefix()));
        player.sendMessage(personalMsg);

        // A missing key counts as enabled.
        boolean globalEnabled = plugin.getConfig().getBoolean("Global-Prestige-Message", true);
        if (globalEnabled) {
            String globalMsg = MessageUtils.get(player, "prestige.global-message", Map.of(
                    "player", player.getName(),
                    "prestige", MessageUtils.colorize(nextPrestige.prefix())
            ));
            Bukkit.broadcastMessage(globalMsg);
        }
        return true;
    }
}
