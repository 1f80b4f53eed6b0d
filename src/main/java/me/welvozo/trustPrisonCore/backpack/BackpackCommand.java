/*
 * Handles the backpack command, which has two subcommands. give hands a named online player a
 * backpack item unless one is already in their inventory, and enchants opens the backpack enchant
 * menu for the player who ran it. Both paths first make sure the player has default backpack data
 * through BackpackDataManager, so later reads find the autosell, capacity and sell-multiplier
 * entries. Replies are message keys resolved by MessageUtils, with per-player resolution for
 * players and raw text for other senders.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.HashMap;
import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class BackpackCommand implements CommandExecutor {
    private final TrustPrisonCore plugin;

    public BackpackCommand(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // Creating the instance also registers it as the executor; getCommand returns null when
        // backpack isn't declared in plugin.yml, and this call would then throw.
        plugin.getCommand("backpack").setExecutor(this);
    }

    // Unified send for raw messages
    private void send(CommandSender sender, String key) {
        // Players get MessageUtils.get with themselves as context; other senders, such as the
        // console, get the raw message text.
        if (sender instanceof Player p) {
            sender.sendMessage(MessageUtils.get(p, key));
        } else {
            sender.sendMessage(MessageUtils.getRaw(key));
        }
    }

    // Unified send with placeholders
    private void send(CommandSender sender, String key, Map<String, String> placeholders) {
        if (sender instanceof Player p) {
            sender.sendMessage(MessageUtils.get(p, key, placeholders));
        } else {
            // With no player to pass to get, placeholders are filled into the raw text directly.
            String raw = MessageUtils.getRaw(key);
            raw = MessageUtils.replacePlaceholders(raw, placeholders);
            sender.sendMessage(raw);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (args.length == 0) {
            send(sender, "backpack.usage-give");
            send(sender, "backpack.usage-enchants");
            return true;
        }

        if (args[0].equalsIgnoreCase("give")) {
            // give needs exactly the subcommand and one player name; any other count prints the
            // give usage.
            if (args.length != 2) {
                send(sender, "backpack.give-usage");
                return true;
            }

            // getPlayerExact matches only an online player by full name, ignoring case, so offline
            // or partial names get the not-found reply.
            var target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                send(sender, "backpack.player-not-found");
                return true;
            }

            // Defaults are written before the check, so even a player who already has a backpack
            // item ends up with backpack data.
            plugin.getBackpackDataManager().ensureBackpackData(target.getUniqueId());

            boolean hasBackpack = false;
            // Any player head whose display name, with colours stripped, contains backpack in any
            // case counts as a backpack; the first match is enough, hence the break.
            for (ItemStack item : target.getInventory().getContents()) {
                if (item != null && item.getType() == Material.PLAYER_HEAD && item.hasItemMeta()) {
                    String name = org.bukkit.ChatColor.stripColor(item.getItemMeta().getDisplayName());
                    if (name != null && name.toLowerCase().contains("backpack")) {
                        hasBackpack = true;
                        break;
                    }
                }
            }

            Map<String, String> placeholders = new java.util.HashMap<>();
            placeholders.put("player", target.getName());

            if (hasBackpack) {
                send(sender, "backpack.already-has-backpack",placeholders);
            } else {
                // addItem returns the stacks that didn't fit; each leftover is dropped at the
                // player's location, so a full inventory still gets the backpack.
                target.getInventory().addItem(BackpackManager.createBackpackItem(plugin, target)).values()
                        .forEach(left -> target.getWorld().dropItemNaturally(target.getLocation(), left));
                send(sender, "backpack.given-backpack",placeholders);
                // Auto-sell is started only when a new backpack is actually given.
                BackpackManager.startBackpackAutoSell(plugin, target);
            }

            return true;
        }

        if (args[0].equalsIgnoreCase("enchants")) {
            // enchants opens an inventory, so it needs a player; any arguments after enchants are
            // ignored.
            if (sender instanceof Player player) {
                plugin.getBackpackDataManager().ensureBackpackData(player.getUniqueId());
                BackpackEnchantGUI.openEnchantMenu(plugin, player);
                player.playSound(player.getLocation(), Sound.BLOCK_CHEST_OPEN, 1.0f, 1.0f);
                return true;
            } else {
                send(sender, "backpack.only-players");
                return true;
            }
        }

        // Any other first argument gets the unknown-subcommand reply.
        send(sender, "backpack.unknown-subcommand");
        return true;
    }
}
