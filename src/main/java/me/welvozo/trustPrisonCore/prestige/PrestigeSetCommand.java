/*
 * Admin command "prestigerank set <player> <prestige>" that sets an online player's prestige
 * directly, with no cost and no rank reset. It checks the trustprison.prestige.set permission,
 * finds the target by exact online name and the prestige by case-insensitive name, then stores it
 * through PrestigeManager, so the change callback fires. Players get messages through
 * MessageUtils.get with their player context, and console senders get the raw message text. Any
 * other argument shape shows the usage message.
 */
package me.welvozo.trustPrisonCore.prestige;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PrestigeSetCommand implements CommandExecutor {

    private final PrestigeManager prestigeManager;
    private final TrustPrisonCore plugin;

    public PrestigeSetCommand(TrustPrisonCore plugin, PrestigeManager prestigeManager) {
        this.plugin = plugin;
        this.prestigeManager = prestigeManager;
        plugin.getCommand("prestigerank").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!sender.hasPermission("trustprison.prestige.set")) {
            // Send no-permission message
            if (sender instanceof Player player) {
                player.sendMessage(MessageUtils.get(player, "prestige-set.no-permission"));
            } else {
                sender.sendMessage(MessageUtils.getRaw("prestige-set.no-permission"));
            }
            return true;
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("set")) {
            String playerName = args[1];
            String prestigeName = args[2];
            // Only online players are found, and only by their exact name. An offline player gets
            // the not-found message.
            Player target = Bukkit.getPlayerExact(playerName);
            if (target == null) {
                sender.sendMessage(sender instanceof Player p ? MessageUtils.get(p, "prestige-set.player-not-found") : MessageUtils.getRaw("prestige-set.player-not-found"));
                return true;
            }
            PrestigeManager.PrestigeRank prestige = prestigeManager.getPrestige(prestigeName);
            if (prestige == null) {
                sender.sendMessage(sender instanceof Player p
                        ? MessageUtils.get(p, "prestige-set.prestige-not-found", Map.of("prestige", prestigeName))
                        : MessageUtils.getRaw("prestige-set.prestige-not-found").replace("{prestige}", prestigeName));
                return true;
            }
            // The configured name is stored rather than the typed argument, so the stored case
            // matches the config.
            prestigeManager.setPlayerPrestige(target.getUniqueId(), prestige.name());
            // Players and console alike get this message, built from raw text, colorized, then
            // filled with the player name and the colorized prestige prefix.
            String successMsg = MessageUtils.replacePlaceholders(
                    MessageUtils.colorize(MessageUtils.getRaw("prestige-set.prestige-set-success")),
                    Map.of(
                            "player", target.getName(),
                            "prestige", MessageUtils.colorize(prestige.prefix())
                    ));
            sender.sendMessage(successMsg);
            return true;
        }

        if (sender instanceof Player player) {
            player.sendMessage(MessageUtils.get(player, "prestige-set.usage"));
        } else {
            sender.sendMessage(MessageUtils.getRaw("prestige-set.usage"));
        }
        // Every path returns true, so Bukkit never prints the command's own usage line.
        return true;
    }
}
