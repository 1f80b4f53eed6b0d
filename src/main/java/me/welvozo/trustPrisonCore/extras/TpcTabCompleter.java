/*
 * Suggests arguments for the plugin's main command by word position. The first word gets
 * subcommand names; the second gets online player names, 'list' plus language codes from the
 * messages folder, or fixed words, depending on the subcommand; the third gets 'all' or player
 * names after certain pairs. Whatever was collected is then cut to entries starting with the word
 * being typed, ignoring case.
 */
package me.welvozo.trustPrisonCore.extras;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class TpcTabCompleter implements TabCompleter {

	@Override
	public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
		List<String> options = new ArrayList<>();

		if (args.length == 1) {
			options.addAll(List.of("help", "reload", "givepickaxe", "lang", "minedblocks", "drughoe"));
		} else if (args.length == 2) {
			switch (args[0].toLowerCase()) {
			case "givepickaxe":
				addPlayerNames(options);
				break;
			case "lang":
				options.add("list");
				File[] files = new File(TrustPrisonCore.getInstance().getDataFolder(), "messages")
						.listFiles((dir, name) -> name.startsWith("messages_") && name.endsWith(".yml"));
				if (files != null) {
					// A file named messages_en.yml is offered as en.
					for (File file : files) options.add(file.getName().replace("messages_", "").replace(".yml", ""));
				}
				break;
			case "minedblocks":
				options.addAll(List.of("list", "reset", "set"));
				break;
			case "drughoe":
				options.addAll(List.of("give", "lvl"));
				break;
			}
		} else if (args.length == 3) {
			// Both words are lowercased, so 'MinedBlocks SET' still matches.
			String sub = args[0].toLowerCase() + " " + args[1].toLowerCase();
			if (sub.equals("minedblocks list") || sub.equals("minedblocks reset")) options.add("all");
			// 'minedblocks set' gets player names but no 'all', and more than three words get no
			// suggestions at all.
			if (sub.matches("minedblocks (list|reset|set)") || sub.equals("drughoe give")) addPlayerNames(options);
		}

		// Keep only what starts with the word being typed
		String typed = args[args.length - 1].toLowerCase();
		options.removeIf(option -> !option.toLowerCase().startsWith(typed));
		return options;
	}

	private void addPlayerNames(List<String> options) {
		for (Player player : Bukkit.getOnlinePlayers()) options.add(player.getName());
	}
}
