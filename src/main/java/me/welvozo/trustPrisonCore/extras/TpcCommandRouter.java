/*
 * Dispatches every /tpc subcommand by its first word, case-insensitively, to a handler object
 * supplied at construction; the drug hoe actions are handled inline. The handlers receive argument
 * arrays of different shapes: help gets at most the one word after "help", reload and givepickaxe
 * get the full array including their own name, and lang and minedblocks get the array with the
 * first word removed. A bare /tpc shows help. An unknown word gets a colored hint and returns
 * true, so Bukkit does not print the command's usage text.
 */
package me.welvozo.trustPrisonCore.extras;

import java.util.Arrays;

import me.welvozo.trustPrisonCore.Pickaxe.PickaxeCommand;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.VersionChecker.LangCommand;
import me.welvozo.trustPrisonCore.gangs.DrugHarvestorManager;
import me.welvozo.trustPrisonCore.utils.HelpCommand;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class TpcCommandRouter implements CommandExecutor {

	private final TrustPrisonCore plugin;
	private final HelpCommand helpCommand;
	private final ReloadCommand reloadCommand;
	private final PickaxeCommand pickaxeCommand;
	private final LangCommand langCommand;
	private final MinedBlocksCommand minedBlocksCommand;

	public TpcCommandRouter(TrustPrisonCore plugin, HelpCommand helpCommand, ReloadCommand reloadCommand, PickaxeCommand pickaxeCommand, LangCommand langCommand, MinedBlocksCommand minedBlocksCommand) {
		this.plugin = plugin;
		this.helpCommand = helpCommand;
		this.reloadCommand = reloadCommand;
		this.pickaxeCommand = pickaxeCommand;
		this.langCommand = langCommand;
		this.minedBlocksCommand = minedBlocksCommand;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {

		if (args.length == 0) {
			return helpCommand.onCommand(sender, command, label, new String[0]);
		}

		switch (args[0].toLowerCase()) {
		case "help":
			// Only the first word after "help" is forwarded. For example, "/tpc help 2" passes
			// ["2"], and any further words are dropped.
			return helpCommand.onCommand(sender, command, label, args.length > 1 ? new String[] { args[1] } : new String[0]);

		case "reload":
			return reloadCommand.onCommand(sender, command, label, args);

		case "givepickaxe":
			return pickaxeCommand.onCommand(sender, command, label, args);

		case "lang":
			// copyOfRange(args, 1, length) drops the subcommand word. "/tpc minedblocks set Steve
			// 500" forwards ["set","Steve","500"], and a bare "minedblocks" forwards an empty
			// array.
			return langCommand.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));

		case "minedblocks":
			return minedBlocksCommand.onCommand(sender, command, label, Arrays.copyOfRange(args, 1, args.length));

		case "drughoe":
			return handleDrugHoeCommand(sender, args);

		default:
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',
					"&c&lTPC &7» &fUnknown command. Use &b/tpc help"));
			return true;
		}
	}

	/**
	 * Parses "/tpc drughoe <give|lvl> ...", where args[1] is the action and args[2] is a player
	 * name or a level. If the plugin has no manager, both actions are refused.
	 */
	private boolean handleDrugHoeCommand(CommandSender sender, String[] args) {
		if (args.length < 2) {
			sender.sendMessage(ChatColor.RED + "Usage: /tpc drughoe <give|lvl> <player|level>");
			return true;
		}

		DrugHarvestorManager manager = plugin.getDrugHarvestorManager();
		if (manager == null) {
			sender.sendMessage(ChatColor.RED + "Drug Harvestor system is not available right now.");
			return true;
		}

		switch (args[1].toLowerCase()) {
		case "give": {
			if (!sender.hasPermission("trustprisoncore.givehoe.allow")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				return true;
			}
			if (args.length < 3) {
				sender.sendMessage(ChatColor.RED + "Usage: /tpc drughoe give <player>");
				return true;
			}
			// Bukkit.getPlayer(String) only matches online players, so give cannot target someone
			// who is offline.
			Player target = Bukkit.getPlayer(args[2]);
			if (target == null) {
				sender.sendMessage(ChatColor.RED + "Player not found.");
				return true;
			}
			manager.giveTo(target);
			sender.sendMessage(ChatColor.GREEN + "Gave a Drug Harvestor to " + ChatColor.AQUA + target.getName() + ChatColor.GREEN + ".");
			return true;
		}
		case "lvl": {
			if (!sender.hasPermission("trustprisoncore.upgradehoe.allow")) {
				sender.sendMessage(ChatColor.RED + "You do not have permission to use this command.");
				return true;
			}
			// lvl edits the item in the sender's own main hand, so senders that are not players
			// are refused.
			if (!(sender instanceof Player player)) {
				sender.sendMessage(ChatColor.RED + "Only players can use this subcommand.");
				return true;
			}
			if (args.length < 3) {
				sender.sendMessage(ChatColor.RED + "Usage: /tpc drughoe lvl <level>");
				return true;
			}
			int requestedLevel;
			try {
				requestedLevel = Integer.parseInt(args[2]);
			} catch (NumberFormatException ex) {
				sender.sendMessage(ChatColor.RED + "Level must be a number.");
				return true;
			}
			if (requestedLevel < 1) {
				sender.sendMessage(ChatColor.RED + "Level must be at least 1.");
				return true;
			}

			ItemStack tool = player.getInventory().getItemInMainHand();
			// tryTagAsHarvestor runs before isHarvestor, so the check sees the item after any
			// tagging the manager applies.
			manager.tryTagAsHarvestor(tool);
			if (!manager.isHarvestor(tool)) {
				sender.sendMessage(ChatColor.RED + "Hold a Drug Harvestor in your main hand.");
				return true;
			}

			manager.setToolLevel(tool, requestedLevel);
			manager.savePlayerState(player);
			// The level is read back from the tool instead of echoing requestedLevel. The message
			// therefore shows what setToolLevel actually stored, next to the configured maximum.
			int actualLevel = manager.getToolLevel(tool);
			sender.sendMessage(ChatColor.GREEN + "Drug Harvestor level set to " + ChatColor.AQUA + actualLevel + ChatColor.GREEN + " (max " + manager.getMaxConfiguredToolLevel() + ").");
			return true;
		}
		default:
			sender.sendMessage(ChatColor.RED + "Usage: /tpc drughoe <give|lvl> <player|level>");
			return true;
		}
	}
}
