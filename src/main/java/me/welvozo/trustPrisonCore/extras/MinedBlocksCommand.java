/*
 * Handles the minedblocks subcommands: list shows counts for one player or for every player stored
 * under the data config's "players" section, reset zeroes counts, and set writes an exact count.
 * Each of list, reset and set checks its own permission node before it reads further arguments.
 * Counts are read and written through the plugin's getBlocksMined and setBlocksMined. Every path
 * that changes a count also calls the pickaxe reward listener's resetClaims for the same UUID, and
 * for an online player it has the pickaxe manager refresh the pickaxe.
 */
package me.welvozo.trustPrisonCore.extras;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class MinedBlocksCommand implements CommandExecutor {

	private final TrustPrisonCore plugin;

	public MinedBlocksCommand(TrustPrisonCore plugin) {
		this.plugin = plugin;
	}

	/**
	 * Formats long numbers into k/m/b notation with one decimal, dropping a
	 * trailing ".0".
	 */
	private String formatNumber(long number) {
		// Thresholds are checked from largest to smallest, so each value gets the biggest suffix
		// that fits. For example, 1500 becomes "1.5k", and 2000 becomes "2.0k", which the replace
		// trims to "2k". Values below 1000 come back as plain digits.
		if (number >= 1_000_000_000L) {
			return String.format("%.1fb", number / 1_000_000_000.0).replace(".0", "");
		} else if (number >= 1_000_000L) {
			return String.format("%.1fm", number / 1_000_000.0).replace(".0", "");
		} else if (number >= 1_000L) {
			return String.format("%.1fk", number / 1_000.0).replace(".0", "");
		}
		return String.valueOf(number);
	}

	/**
	 * Receives args with the leading "minedblocks" word already removed by the /tpc router, so
	 * args[0] is the action.
	 */
	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {

		if (args.length < 1) {
			sender.sendMessage(ChatColor.RED + "Usage: /tpc minedblocks <list|reset|set>");
			return true;
		}

		switch (args[0].toLowerCase()) {

		case "list": {
			if (!sender.hasPermission("trustprison.minedblocks.list")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				return true;
			}

			// A lone "list" or "list all" prints every stored player, and any other second word is
			// taken as a player name.
			if (args.length == 1 || args[1].equalsIgnoreCase("all")) {
				sender.sendMessage(ChatColor.AQUA + "Mined Blocks (All Players):");
				// Without a "players" section the loop is skipped, so an empty data file prints
				// only the header line.
				if (plugin.getDataConfig().isConfigurationSection("players")) {
					for (String uuidStr : plugin.getDataConfig().getConfigurationSection("players").getKeys(false)) {
						UUID uuid = UUID.fromString(uuidStr);
						OfflinePlayer op = Bukkit.getOfflinePlayer(uuid);
						int blocks = plugin.getBlocksMined(uuid);
						// A player the server has no name for is shown by their UUID key instead.
						sender.sendMessage(ChatColor.GRAY + (op.getName() != null ? op.getName() : uuidStr) + ": "
								+ ChatColor.GREEN + formatNumber(blocks));
					}
				}
			} else {
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
				int blocks = plugin.getBlocksMined(target.getUniqueId());
				sender.sendMessage(ChatColor.AQUA + "Mined Blocks for " + ChatColor.GREEN + target.getName()
						+ ChatColor.AQUA + ": " + ChatColor.YELLOW + formatNumber(blocks));
			}
			return true;
		}

		case "reset": {
			if (!sender.hasPermission("trustprison.minedblocks.reset")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				return true;
			}

			if (args.length < 2) {
				sender.sendMessage(ChatColor.RED + "Usage: /tpc minedblocks reset <player|all>");
				return true;
			}

			// Only players with an entry in the data config are reset, because the loop walks
			// those UUID keys.
			if (args[1].equalsIgnoreCase("all")) {
				if (plugin.getDataConfig().isConfigurationSection("players")) {
					for (String uuidStr : plugin.getDataConfig().getConfigurationSection("players").getKeys(false)) {
						UUID uuid = UUID.fromString(uuidStr);
						plugin.setBlocksMined(uuid, 0);
						plugin.getPickaxeBlockRewardListener().resetClaims(uuid);
						// Refresh online players
						Player p = Bukkit.getPlayer(uuid);
						// Bukkit.getPlayer(UUID) returns null for offline players, and they have
						// no held pickaxe to refresh.
						if (p != null)
							plugin.getPickaxeManager().refreshPlayerPickaxe(p);
					}
				}
				sender.sendMessage(ChatColor.GREEN + "Reset mined blocks for all players.");
			} else {
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
				plugin.setBlocksMined(target.getUniqueId(), 0);
				plugin.getPickaxeBlockRewardListener().resetClaims(target.getUniqueId());
				sender.sendMessage(ChatColor.GREEN + "Reset mined blocks for " + target.getName());
				// Refresh if online
				if (target.isOnline()) {
					plugin.getPickaxeManager().refreshPlayerPickaxe(target.getPlayer());
				}
			}
			return true;
		}

		case "set": {
			if (!sender.hasPermission("trustprison.minedblocks.set")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				return true;
			}

			if (args.length < 3) {
				sender.sendMessage(ChatColor.RED + "Usage: /tpc minedblocks set <player> <amount>");
				return true;
			}

			try {
				// The amount is parsed before the player lookup, so a non-numeric amount such as
				// "5k" jumps straight to the catch and nothing is changed.
				int amount = Integer.parseInt(args[2]);
				OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);

				plugin.setBlocksMined(target.getUniqueId(), amount);
				plugin.getPickaxeBlockRewardListener().resetClaims(target.getUniqueId());

				sender.sendMessage(
						ChatColor.GREEN + "Set mined blocks for " + target.getName() + " to " + formatNumber(amount));

				// Refresh if online
				if (target.isOnline()) {
					plugin.getPickaxeManager().refreshPlayerPickaxe(target.getPlayer());
				}

			} catch (NumberFormatException e) {
				sender.sendMessage(ChatColor.RED + "Amount must be a number.");
			}
			return true;
		}

		default:
			sender.sendMessage(ChatColor.RED + "Unknown minedblocks subcommand.");
			return true;
		}
	}
}
