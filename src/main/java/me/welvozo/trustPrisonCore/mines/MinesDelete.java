/*
 * Deletes a named mine from mines.yml and then stops its automatic reset timer. The name is
 * checked against the file read fresh from disk, and the entry "Global" is protected from removal.
 * After a successful save it reloads the plugin's mines configuration and rebuilds MineUtils and
 * the shop so nothing keeps serving the removed mine. Players and the console may both use it; the
 * player reference is null for the console.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.io.IOException;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MinesDelete implements CommandExecutor {

    private final File minesFile;
    private final TrustPrisonCore plugin;
    /**
     * The shared MinesReset instance is needed so the deleted mine's repeating reset task can be
     * cancelled.
     */
    private final MinesReset resetHandler;

    public MinesDelete(TrustPrisonCore plugin, File dataFolder, MinesReset resetHandler) {
        this.plugin = plugin;
        this.minesFile = new File(dataFolder, "mines.yml");
        this.resetHandler = resetHandler;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (sender instanceof Player) ? (Player) sender : null;

        // The permission check runs on the sender, so the console passes it, while message lookup
        // gets a null player.
        if (!sender.hasPermission("trustprison.mines.use")) {
            sender.sendMessage(MessageUtils.get(player, "mines-delete.no-permission"));
            return true;
        }

        if (args.length < 2 || !args[0].equalsIgnoreCase("delete")) {
            sender.sendMessage(MessageUtils.get(player, "mines-delete.usage"));
            return true;
        }

        // Lowercased to match the keys that MinesCreate writes.
        String name = args[1].toLowerCase();
        // "Global" is rejected in any case, because it is a settings node that lives beside the
        // mines.
        if (name.equalsIgnoreCase("Global")) {
            sender.sendMessage(MessageUtils.colorize("&cYou cannot delete the Global settings node."));
            return true;
        }

        String path = "mines." + name;
        FileConfiguration minesConfig = YamlConfiguration.loadConfiguration(minesFile);
        if (!minesConfig.contains(path)) {
            sender.sendMessage(MessageUtils.get(player, "mines-delete.mine-not-found")
                    .replace("{name}", name));
            return true;
        }

        // Setting the path to null removes the whole mine section, including its blocks and
        // settings.
        minesConfig.set(path, null);
        try {
            minesConfig.save(minesFile);
            // The timer is cancelled only after the save succeeds, so a failed write leaves both
            // the file and the scheduled resets as they were.
            resetHandler.cancelTimer(name);
            plugin.reloadMinesConfig();
            plugin.setMineUtils(new MineUtils(plugin.getMinesConfig()));
            plugin.getMinesShop().reload();
            sender.sendMessage(MessageUtils.get(player, "mines-delete.mine-deleted")
                    .replace("{name}", name));
        } catch (IOException e) {
            e.printStackTrace();
            sender.sendMessage(MessageUtils.get(player, "mines-delete.delete-fail"));
        }
        return true;
    }
}
