/*
 * Routes the first argument of a mines command to one of eight handlers fixed at construction.
 * Each handler receives the full argument array, so it sees its own sub-command name in args[0]
 * and its parameters from args[1] on. The router handles the settp sub-command itself, writing the
 * player's block position into the mines configuration that the plugin instance holds and saving
 * it to the plugin's mines file. Empty or unrecognised input gets the same help hint, and every
 * path returns true, so the command's usage text never shows from here.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.IOException;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

public class MinesCommandRouter implements CommandExecutor {

    private final MinesWand wand;
    private final MinesCreate create;
    private final MinesDelete delete;
    private final MinesReset reset;
    private final MinesList list;
    private final MinesAddBlock addBlock;
    private final MinesShop shop;
    private final MinesSettings settings;

    /**
     * All eight handlers are required collaborators, and a handler's own checks run only after the
     * router has picked it.
     */
    public MinesCommandRouter(
            MinesWand wand,
            MinesCreate create,
            MinesDelete delete,
            MinesReset reset,
            MinesList list,
            MinesAddBlock addBlock,
            MinesShop shop,
            MinesSettings settings
    ) {
        this.wand = wand;
        this.create = create;
        this.delete = delete;
        this.reset = reset;
        this.list = list;
        this.addBlock = addBlock;
        this.shop = shop;
        this.settings = settings;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Guards the args[0] read below; a bare command would otherwise throw
        // ArrayIndexOutOfBoundsException.
        if (args.length == 0) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lTPC &7» &fUnknown command use &b/tpc help"));
            return true;
        }

        // Lowercased so "Create" and "CREATE" reach the same case. Each handler still receives the
        // original args and does its own case-insensitive match on args[0].
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "wand":
                // The handler's boolean return is passed straight back. MinesList returns false
                // for extra arguments, which makes Bukkit print the command's usage.
                return wand.onCommand(sender, command, label, args);
            case "create":
                return create.onCommand(sender, command, label, args);
            case "delete":
                return delete.onCommand(sender, command, label, args);
            case "list":
                return list.onCommand(sender, command, label, args);
            case "addblock":
                return addBlock.onCommand(sender, command, label, args);
            case "reset":
                return reset.onCommand(sender, command, label, args);
            case "shop":
                return shop.onCommand(sender, command, label, args);
            case "settings":
                // Only players are forwarded. Console senders are stopped here before the settings
                // handler runs.
                if (sender instanceof Player player) {
                    return settings.onCommand(sender, command, label, args);
                } else {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }

            case "settp":
                if (sender instanceof Player player) {
                    if (!sender.hasPermission("trustprisoncore.mines.settp")) {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to use this command.");
                        return true;
                    }
                    if (args.length < 2) {
                        sender.sendMessage(ChatColor.RED + "Usage: /mines settp <mineName>");
                        return true;
                    }

                    // Lowercased to match the keys that MinesCreate writes, so "Main" finds "main".
                    String mineName = args[1].toLowerCase();
                    // Writes go into the plugin's in-memory configuration, so later readers of
                    // getMinesConfig see the new teleport without reloading.
                    FileConfiguration config = TrustPrisonCore.getInstance().getMinesConfig();
                    if (!config.contains("mines." + mineName)) {
                        sender.sendMessage(ChatColor.RED + "Mine '" + mineName + "' does not exist!");
                        return true;
                    }

                    Location loc = player.getLocation();
                    // Whole-block coordinates are stored, not the exact position. A player at x =
                    // 12.7 saves 12, and yaw, pitch and world are not recorded.
                    config.set("mines." + mineName + ".MineTeleport.x", loc.getBlockX());
                    config.set("mines." + mineName + ".MineTeleport.y", loc.getBlockY());
                    config.set("mines." + mineName + ".MineTeleport.z", loc.getBlockZ());

                    try {
                        // On a failed save the in-memory values stay changed even though the file
                        // was not written, and the error is reported.
                        config.save(TrustPrisonCore.getInstance().getMinesFile());
                    } catch (IOException e) {
                        sender.sendMessage(ChatColor.RED + "Failed to save mines.yml");
                        e.printStackTrace();
                        return true;
                    }

                    sender.sendMessage(ChatColor.GREEN + "Teleport for mine " + mineName + " set to your current location.");
                    return true;
                } else {
                    sender.sendMessage(ChatColor.RED + "Only players can use this command.");
                    return true;
                }

            default:
                sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&c&lTPC &7» &fUnknown command use &b/tpc help"));
                return true;
        }
    }
}
