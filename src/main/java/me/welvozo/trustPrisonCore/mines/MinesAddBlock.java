/*
 * Adds a block with a weight to a mine's pool: mines.<mine>.blocks.<MATERIAL>: <weight>, the pool
 * MinesReset fills from and MinesShop prices. The mine name is lowercased like the keys MinesCreate
 * writes, and the file is read fresh from disk. An unknown mine, a material that is not a block
 * and a weight that is not a positive whole number are refused. After a successful save it reloads
 * the plugin's mines configuration, MineUtils and the shop, as MinesCreate does.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.io.IOException;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MinesAddBlock implements CommandExecutor {

    private final TrustPrisonCore plugin;
    private final File minesFile;

    public MinesAddBlock(TrustPrisonCore plugin, File dataFolder) {
        this.plugin = plugin;
        this.minesFile = new File(dataFolder, "mines.yml");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (sender instanceof Player) ? (Player) sender : null;

        if (!sender.hasPermission("trustprison.mines.use")) {
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.no-permission"));
            return true;
        }

        if (args.length < 4 || !args[0].equalsIgnoreCase("addblock")) {
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.usage"));
            return true;
        }

        String name = args[1].toLowerCase();
        FileConfiguration config = YamlConfiguration.loadConfiguration(minesFile);
        if (!config.contains("mines." + name)) {
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.mine-not-found", "name", name));
            return true;
        }

        Material material = Material.matchMaterial(args[2]);
        if (material == null || !material.isBlock()) {
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.invalid-material", "material", args[2]));
            return true;
        }

        int weight;
        try {
            weight = Integer.parseInt(args[3]);
        } catch (NumberFormatException e) {
            weight = 0;
        }
        if (weight <= 0) {
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.invalid-weight", "weight", args[3]));
            return true;
        }

        config.set("mines." + name + ".blocks." + material.name(), weight);
        try {
            config.save(minesFile);
            plugin.reloadMinesConfig();
            plugin.setMineUtils(new MineUtils(plugin.getMinesConfig()));
            plugin.getMinesShop().reload();
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.block-added")
                    .replace("{material}", material.name())
                    .replace("{weight}", String.valueOf(weight))
                    .replace("{name}", name));
        } catch (IOException e) {
            e.printStackTrace();
            sender.sendMessage(MessageUtils.get(player, "mines-addblock.save-error"));
        }
        return true;
    }
}
