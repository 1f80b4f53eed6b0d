/*
 * Handles the give-pickaxe subcommand. It checks permission, finds an online target player, and
 * asks PickaxeManager to build a pickaxe from that player's stored level and blocks mined. It then
 * puts the pickaxe in the target's inventory and messages both sides. Texts come from the plugin's
 * messages file, with '&' colour codes and built-in fallbacks.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PickaxeCommand implements CommandExecutor {
    private final TrustPrisonCore plugin;
    private final PickaxeManager pickaxeManager;

    public PickaxeCommand(TrustPrisonCore plugin, PickaxeManager pickaxeManager) {
        this.plugin = plugin;
        this.pickaxeManager = pickaxeManager;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only the exact two-argument form 'givepickaxe <player>' is handled; any other argument
        // list falls through to the usage message. Returning true on every path keeps Bukkit from
        // printing the command's own usage text.
        if (args.length == 2 && args[0].equalsIgnoreCase("givepickaxe")) {
            if (!sender.hasPermission("trustprison.pickaxe.give")) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getMessages().getString("pickaxe.no_permission", "&cYou do not have permission to use this command.")));
                return true;
            }

            // Bukkit.getPlayer looks up online players only, so an offline name ends in the
            // not-found message.
            Player target = Bukkit.getPlayer(args[1]);
            if (target == null) {
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    plugin.getMessages().getString("pickaxe.player_not_found", "&cPlayer not found.")));
                return true;
            }

            int level       = plugin.getPickaxeLevel(target.getUniqueId());
            int blocksMined = plugin.getBlocksMined(target.getUniqueId());
            ItemStack pickaxe = pickaxeManager.createCustomPickaxe(target.getName(), level, blocksMined);
            // Null comes back when the manager has pickaxes disabled or can't map the target's
            // name to a UUID.
            if (pickaxe == null) {
                sender.sendMessage(ChatColor.RED + "Failed to create a custom pickaxe (check config).");
                return true;
            }
            target.getInventory().addItem(pickaxe);

            String senderMsg = plugin.getMessages().getString("pickaxe.give_success_sender",
                    "&aGiven custom pickaxe to &b{player}&a.");
            // Only the sender's message takes a {player} placeholder.
            senderMsg = senderMsg.replace("{player}", target.getName());
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', senderMsg));

            String receiverMsg = plugin.getMessages().getString("pickaxe.give_success_receiver",
                    "&aYou have received a custom pickaxe!");
            target.sendMessage(ChatColor.translateAlternateColorCodes('&', receiverMsg));
            return true;
        }

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
                plugin.getMessages().getString("pickaxe.usage", "&cUsage: /tpc givepickaxe <player>")));
        return true;
    }
}
