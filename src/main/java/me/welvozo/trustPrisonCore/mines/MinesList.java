/*
 * Lists every mine defined in mines.yml as one header plus one line per name. The file is read
 * from disk on each call. The "Global" settings node is skipped, and the names are lowercased and
 * sorted. Three cases each send the same "no mines" message: the mines section is missing, it is
 * empty, or it holds only Global.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MinesList implements CommandExecutor {

    private final File minesFile;

    /**
     * Reads the same mines.yml that the create and delete handlers write, so a listing reflects
     * their latest saved changes.
     */
    public MinesList(File dataFolder) {
        this.minesFile = new File(dataFolder, "mines.yml");
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (sender instanceof Player) ? (Player) sender : null;

        // Accepts only the bare "list". Returning false for extra arguments lets Bukkit show the
        // command's usage instead of a plugin message.
        if (args.length != 1 || !args[0].equalsIgnoreCase("list")) {
            // Not our command; bubble up
            return false;
        }

        if (!sender.hasPermission("trustprison.mines.use")) {
            sender.sendMessage(MessageUtils.get(player, "mines-list.no-permission"));
            return true;
        }

        FileConfiguration minesConfig = YamlConfiguration.loadConfiguration(minesFile);
        // isConfigurationSection also rejects a "mines" key that holds a plain value rather than a
        // section.
        if (!minesConfig.isConfigurationSection("mines")) {
            sender.sendMessage(MessageUtils.get(player, "mines-list.no-mines"));
            return true;
        }

        // getKeys(false) returns only the direct children, that is, the mine names, and not their
        // nested settings.
        Set<String> rawKeys = minesConfig.getConfigurationSection("mines").getKeys(false);
        if (rawKeys.isEmpty()) {
            sender.sendMessage(MessageUtils.get(player, "mines-list.no-mines"));
            return true;
        }

        // Build a clean list excluding Global and normalized to lowercase
        List<String> display = new ArrayList<>();
        for (String k : rawKeys) {
            if (k.equalsIgnoreCase("Global")) continue; // hide settings node
            // Locale.ROOT keeps lowercasing independent of the server's default locale. Without
            // it, a Turkish locale would turn "I" into a dotless i.
            display.add(k.toLowerCase(Locale.ROOT));
        }
        // Catches the file whose only key is Global, which passed the empty check above.
        if (display.isEmpty()) {
            sender.sendMessage(MessageUtils.get(player, "mines-list.no-mines"));
            return true;
        }
        // Names are already lowercase, so this sort gives plain alphabetical order, such as "a",
        // "b", "gold".
        display.sort(String.CASE_INSENSITIVE_ORDER);

        // Header
        sender.sendMessage(MessageUtils.get(player, "mines-list.header"));

        // Items
        for (String name : display) {
            sender.sendMessage(MessageUtils.get(player, "mines-list.list-item")
                    .replace("{name}", name));
        }

        return true;
    }
}
