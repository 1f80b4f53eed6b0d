/*
 * Runs the plugin-wide config reload for senders holding trustprison.reload and reports
 * no-permission, success or failure. Messages are looked up for the sending player, or with a null
 * player for the console and other senders.
 */
package me.welvozo.trustPrisonCore.extras;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ReloadCommand implements CommandExecutor {

	private final TrustPrisonCore plugin;

	public ReloadCommand(TrustPrisonCore plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		Player player = sender instanceof Player p ? p : null;
		if (!sender.hasPermission("trustprison.reload")) {
			sender.sendMessage(MessageUtils.get(player, "reload.no-permission"));
			return true;
		}

		try {
			plugin.reloadAllConfigs();
			sender.sendMessage(MessageUtils.get(player, "reload.success"));
		} catch (Exception e) {
			plugin.getLogger().severe("Reload failed: " + e);
			sender.sendMessage(MessageUtils.get(player, "reload.failed"));
		}
		return true;
	}
}
