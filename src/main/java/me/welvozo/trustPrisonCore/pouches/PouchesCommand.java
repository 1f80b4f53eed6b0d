/*
 * Handles the /pouches command: 'list' shows the loaded pouch names and 'give' puts a pouch item
 * in an online player's inventory, each behind its own permission. Feedback goes through message
 * paths. For players, each path is resolved per player. For the console, the raw message is used,
 * with placeholders filled in and colors applied.
 */
package me.welvozo.trustPrisonCore.pouches;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PouchesCommand implements CommandExecutor {
    private final TrustPrisonCore plugin;
    private final PouchManager pouchManager;

    public PouchesCommand(TrustPrisonCore plugin, PouchManager pouchManager) {
        this.plugin = plugin;
        this.pouchManager = pouchManager;
        // Binds itself as the executor when constructed, so creating this object is what activates
        // the command.
        plugin.getCommand("pouches").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (args.length == 0) {
            sendMessage(sender, "pouches.usage", Map.of("usage", "/pouches list | give"));
            // Every branch returns true, so the server never prints the plugin.yml usage line;
            // usage text comes from the message file instead.
            return true;
        }

        // Subcommands match case-insensitively, and so do pouch names through getPouch.
        switch (args[0].toLowerCase()) {
            case "list" -> {
                if (!sender.hasPermission("trustprison.pouches.list")) {
                    sender.sendMessage("§cYou do not have permission to use this command.");
                    return true;
                }
                sender.sendMessage("§bAvailable Pouches:");
                StringBuilder pouchNames = new StringBuilder();
                // Names come in HashMap iteration order, so the listed order is not fixed.
                for (Pouch pouch : pouchManager.getAllPouches().values()) {
                    if (pouchNames.length() > 0) pouchNames.append(", ");
                    pouchNames.append(pouch.getName());
                }
                sender.sendMessage("§b" + pouchNames);
                return true;
            }
            case "give" -> {
                if (!sender.hasPermission("trustprison.pouches.give")) {
                    sender.sendMessage("§cYou do not have permission to use this command.");
                    return true;
                }
                if (args.length < 3) {
                    sendMessage(sender, "pouches.usage-give", Map.of("usage-give", "/pouches give <player> <pouchname>"));
                    return true;
                }
                // getPlayer finds only online players, so an offline name reports not found.
                Player target = Bukkit.getPlayer(args[1]);
                if (target == null) {
                    sendMessage(sender, "pouches.player-not-found");
                    return true;
                }
                Pouch pouch = pouchManager.getPouch(args[2].toLowerCase());
                if (pouch == null) {
                    sendMessage(sender, "pouches.pouch-not-found");
                    return true;
                }
                // The item is built from the current config, so its material follows the latest
                // item-material setting.
                pouchManager.givePouchItem(target, pouch);
                sendMessage(sender, "pouches.given", Map.of("pouchname", pouch.getName()));
                return true;
            }
            default -> {
                sendMessage(sender, "pouches.unknown-subcommand", Map.of("usage", "/pouches list | give"));
                return true;
            }
        }
    }

    /**
     * Player senders get MessageUtils.get with the player; the console gets the raw path lookup
     * with its color codes translated.
     */
    private void sendMessage(CommandSender sender, String path) {
        if (sender instanceof Player player) {
            sender.sendMessage(MessageUtils.get(player, path));
        } else {
            sender.sendMessage(MessageUtils.colorize(MessageUtils.getRaw(path)));
        }
    }

    /**
     * Same split as above, but with placeholders: for the console they are substituted into the
     * raw text before colors are applied.
     */
    private void sendMessage(CommandSender sender, String path, Map<String, String> placeholders) {
        if (sender instanceof Player player) {
            sender.sendMessage(MessageUtils.get(player, path, placeholders));
        } else {
            String raw = MessageUtils.getRaw(path);
            raw = MessageUtils.replacePlaceholders(raw, placeholders);
            sender.sendMessage(MessageUtils.colorize(raw));
        }
    }
}
