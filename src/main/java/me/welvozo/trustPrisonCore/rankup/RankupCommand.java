/*
 * Runs the rankup command for players. It looks up the player's stored rank and asks the rank
 * manager for the rank after it. If the Vault balance covers that rank's cost, it withdraws the
 * cost and saves the new rank. It then messages the player, optionally broadcasts the rankup to
 * everyone, and redraws the progress bar toward the rank after the new one.
 */
package me.welvozo.trustPrisonCore.rankup;

import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RankupCommand implements CommandExecutor {
    private final RankManager rankManager;
    private final TrustPrisonCore plugin;

    public RankupCommand(RankManager rankManager) {
        this.rankManager = rankManager;
        // The plugin is fetched through Bukkit rather than passed in, and it is used here only to
        // read the Global-Rankup-Message flag from its config.
        this.plugin = TrustPrisonCore.getPlugin(TrustPrisonCore.class);
    }

    private void sendFormattedMessage(Player player, RankManager.Rank rank) {
        // ✅ Use MessageUtils for localized rankup message
        String message = MessageUtils.get(player, "rankup.rankup-message", Map.of(
            "player", player.getName(),
            "rank", MessageUtils.colorize(rank.prefix())
        ));
        player.sendMessage(message);
    }

    private void broadcastRankup(Player player, RankManager.Rank rank) {
        // The default is true, so the broadcast goes out unless the key is explicitly set to
        // false.
        if (!plugin.getConfig().getBoolean("Global-Rankup-Message", true)) return;

        // ✅ Use MessageUtils.getRaw for global config messages
        String broadcast = MessageUtils.getRaw("rankup.global-message")
                .replace("{player}", player.getName())
                .replace("{rank}", MessageUtils.colorize(rank.prefix()));

        Bukkit.broadcastMessage(broadcast);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks get a fixed message and true, so Bukkit never prints the
        // usage text.
        if (!(sender instanceof Player player)) {
            // ✅ Console fallback
            sender.sendMessage(MessageUtils.getRaw("rankup.only-players"));
            return true;
        }

        UUID uuid = player.getUniqueId();
        String current = rankManager.getPlayerRank(uuid);
        RankManager.Rank next = rankManager.getNextRank(current);

        // A null next rank is how the rank manager signals that the current rank is the last one;
        // nothing is charged in that case.
        if (next == null) {
            player.sendMessage(MessageUtils.get(player, "rankup.final-rank"));
            return true;
        }

        double balance = VaultHook.getBalance(player);

        // The comparison is strict, so an exact balance is enough: with a cost of 1000, a balance
        // of 999.5 is refused and a balance of 1000 ranks up.
        if (balance < next.cost()) {
            player.sendMessage(MessageUtils.get(player, "rankup.not-enough-money",
                Map.of("cost", String.valueOf(next.cost()))));
            return true;
        }

        // The money is taken before the rank is saved. Both messages below read the new rank from
        // next rather than asking the manager again.
        VaultHook.withdraw(player, next.cost());
        rankManager.setPlayerRank(uuid, next.name());

        sendFormattedMessage(player, next);
        broadcastRankup(player, next);

        // The balance is read again after the withdrawal. When the new rank is the final one, no
        // bar is shown.
        RankManager.Rank nextRank = rankManager.getNextRank(next.name());
        if (nextRank != null) {
            RankProgressBar.show(player, VaultHook.getBalance(player), nextRank.cost(), false); // ✅ Show updated bar
        }

        return true;
    }
}
