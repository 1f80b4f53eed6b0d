/*
 * Creates a mine from the two wand corners the player selected and records it in mines.yml. It
 * reads the file fresh from disk to reject a duplicate name. It then stores the world and the
 * cuboid with corners normalised to min and max, and saves. After a successful save it reloads the
 * plugin's mines configuration, rebuilds MineUtils and reloads the mines shop, so other features
 * see the new mine. Any failed check sends a message and returns true.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class MinesCreate implements CommandExecutor {

    private final TrustPrisonCore plugin;
    private final File minesFile;

    /**
     * The file path is resolved once here. The file is only read when the command runs, so edits
     * made by other handlers are picked up.
     */
    public MinesCreate(TrustPrisonCore plugin, File dataFolder) {
        this.plugin = plugin;
        this.minesFile = new File(dataFolder, "mines.yml");
    }

    private FileConfiguration loadMinesConfig() {
        return YamlConfiguration.loadConfiguration(minesFile);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(MessageUtils.get(null, "mines-create.only-players"));
            return true;
        }

        if (!player.hasPermission("trustprison.mines.use")) {
            player.sendMessage(MessageUtils.get(player, "mines-create.no-permission"));
            return true;
        }

        // Expects at least "create <name>". Arguments after the name are ignored.
        if (args.length < 2 || !args[0].equalsIgnoreCase("create")) {
            player.sendMessage(MessageUtils.get(player, "mines-create.usage"));
            return true;
        }

        // Names are lowercased before the lookup and the write, so "Main" and "main" count as the
        // same mine.
        String name = args[1].toLowerCase();
        UUID uuid = player.getUniqueId();

        // Load config to check if mine exists
        FileConfiguration config = loadMinesConfig();

        // Initialize mines section if missing
        if (!config.contains("mines")) {
            // Creating an empty "mines" section keeps the later "mines.<name>" checks and writes
            // working on a file that is new or empty.
            config.createSection("mines");
        }

        // An existing key, including one created by other commands, blocks creation, so a mine is
        // never overwritten here.
        if (config.contains("mines." + name)) {
            player.sendMessage(MessageUtils.get(player, "mines-create.mine-exists"));
            return true;
        }

        // The corners come from MinesWand's static maps keyed by player UUID. Both must be set,
        // but they may lie in any order and in any world.
        Vector pos1 = MinesWand.pos1.get(uuid);
        Vector pos2 = MinesWand.pos2.get(uuid);

        if (pos1 == null || pos2 == null) {
            player.sendMessage(MessageUtils.get(player, "mines-create.select-positions"));
            return true;
        }

        // Get area cuboid coordinates
        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        // Normalising with min and max means pos1 always holds the low corner and pos2 the high
        // corner. For example, wand points (10,60,5) and (2,70,9) store pos1 (2,60,5) and pos2
        // (10,70,9).
        String basePath = "mines." + name;
        // The mine is tied to the world the player stands in when running the command, not to the
        // world where the corners were clicked.
        World world = player.getWorld();

        config.set(basePath + ".world", world.getName()); // Save the mine world
        config.set(basePath + ".pos1.x", minX);
        config.set(basePath + ".pos1.y", minY);
        config.set(basePath + ".pos1.z", minZ);
        config.set(basePath + ".pos2.x", maxX);
        config.set(basePath + ".pos2.y", maxY);
        config.set(basePath + ".pos2.z", maxZ);
        // New mines start with pouch drops off. No blocks section is written, so a reset fails
        // until blocks are added.
        config.set(basePath + ".pouch-drops-enabled", false);

        try {
            config.save(minesFile);
            // Runs only after the save succeeds, so the reload reads the file that now holds the
            // new mine. MineUtils and the shop are then rebuilt from that reloaded configuration.
            plugin.reloadMinesConfig(); // reload TrustPrisonCore's config
            plugin.setMineUtils(new MineUtils(plugin.getMinesConfig()));
            plugin.getMinesShop().reload();
            player.sendMessage(MessageUtils.get(player, "mines-create.mine-created", "name", name));
        } catch (IOException e) {
            e.printStackTrace();
            player.sendMessage(MessageUtils.get(player, "mines-create.save-error"));
        }

        return true;
    }
}
