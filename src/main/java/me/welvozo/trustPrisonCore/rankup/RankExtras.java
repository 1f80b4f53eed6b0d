/*
 * Handles "set <player> <rank>" for ranks, in the same way as the prestige set command. After a
 * trustprison.ranks.use permission check, it finds an online player by exact name and a rank by
 * case-insensitive name, then assigns the rank through RankManager, which fires the rank-change
 * callback. Unlike the prestige commands, it does not register itself, so whoever builds it must
 * set it as a command's executor. Any other argument shape shows the usage message.
 */
package me.welvozo.trustPrisonCore.rankup;

import java.util.Map;

import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RankExtras implements CommandExecutor {

    private final RankManager rankManager;

    public RankExtras(RankManager rankManager) {
        this.rankManager = rankManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("trustprison.ranks.use")) {
            if (sender instanceof Player player) {
                player.sendMessage(MessageUtils.get(player, "rank-extras.no-permission"));
            } else {
                sender.sendMessage(MessageUtils.getRaw("rank-extras.no-permission"));
            }
            return true;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            String playerName = args[1];
            String rankName = args[2];
            Player target = Bukkit.getPlayerExact(playerName);
            if (target == null) {
                sender.sendMessage(sender instanceof Player p ? MessageUtils.get(p, "rank-extras.player-not-found") : MessageUtils.getRaw("rank-extras.player-not-found"));
                return true;
            }
            // The lookup goes through the lowercase index, so "Miner" and "miner" find the same
            // rank.
            RankManager.Rank rank = rankManager.getRank(rankName);
            if (rank == null) {
                sender.sendMessage(sender instanceof Player p
                        ? MessageUtils.get(p, "rank-extras.rank-not-found", Map.of("rank", rankName))
                        : MessageUtils.getRaw("rank-extras.rank-not-found").replace("{rank}", rankName));
                return true;
            }
            // The configured name is stored rather than the typed argument, so later
            // case-insensitive comparisons see the config's spelling.
            rankManager.setPlayerRank(target.getUniqueId(), rank.name());
            // Players and console alike get this message, built from raw text, colorized, then
            // filled with the player name and the colorized rank prefix.
            String successMsg = MessageUtils.replacePlaceholders(
                    MessageUtils.colorize(MessageUtils.getRaw("rank-extras.rank-set-success")),
                    Map.of(
                            "player", target.getName(),
                            "rank", MessageUtils.colorize(rank.prefix())
                    ));
            sender.sendMessage(successMsg);
            return true;
        }

        if (sender instanceof Player player) {
            player.sendMessage(MessageUtils.get(player, "rank-extras.usage"));
        } else {
            sender.sendMessage(MessageUtils.getRaw("rank-extras.usage"));
        }
        return true;
    }
}
