/*
 * Handles the language subcommand: with the single argument list it reports which
 * messages_<code>.yml files are in the plugin's messages folder, and with any other single
 * argument it switches the global language to that code. Switching needs a permission and an
 * existing file. It then writes the code to the config key language, saves the config and calls
 * MessageUtils.reloadMessages so the new texts take effect. Any other argument count only prints
 * usage.
 */
package me.welvozo.trustPrisonCore.VersionChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class LangCommand implements CommandExecutor {
    private final TrustPrisonCore plugin;

    public LangCommand(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // list is matched before the general branch and in any case, so a file named
        // messages_list.yml can't be chosen through this command.
        if (args.length == 1 && args[0].equalsIgnoreCase("list")) {
            return listLanguages(sender);
        }
        if (args.length == 1) {
            return setLanguage(sender, args[0]);
        }
        // Zero arguments, or two or more, end here; returning true keeps Bukkit from also printing
        // the command's usage text.
        sender.sendMessage(ChatColor.RED + "Usage: /tpc lang <list|language>");
        return true;
    }

    private boolean listLanguages(CommandSender sender) {
        File langFolder = new File(plugin.getDataFolder(), "messages");
        // Creating the folder up front lets a fresh install get the empty-list reply; listFiles
        // can still return null on an I/O error, which the null check below covers.
        if (!langFolder.exists()) langFolder.mkdirs();

        File[] files = langFolder.listFiles((dir, name) -> name.startsWith("messages_") && name.endsWith(".yml"));
        List<String> langs = new ArrayList<>();

        if (files != null) {
            for (File file : files) {
                // The code is the file name with the prefix and extension removed, e.g.
                // messages_en.yml gives en; replace removes every occurrence, not just the ends.
                String name = file.getName().replace("messages_", "").replace(".yml", "");
                langs.add(name);
            }
        }

        if (langs.isEmpty()) {
            sender.sendMessage(ChatColor.YELLOW + "No languages found in /messages folder.");
        } else {
            sender.sendMessage(ChatColor.GREEN + "Available languages: " + String.join(", ", langs));
        }
        return true;
    }

    private boolean setLanguage(CommandSender sender, String langArg) {
        // Only setting is guarded by the permission; listing is open to any sender.
        if (!sender.hasPermission("trustprison.lang.use")) {
            sender.sendMessage(ChatColor.RED + "You do not have permission to change the language.");
            return true;
        }

        // Locale.ROOT makes EN and en resolve to the same messages_en.yml whatever the server's
        // default locale is.
        String lang = langArg.toLowerCase(Locale.ROOT);
        File file = new File(plugin.getDataFolder(), "messages/messages_" + lang + ".yml");

        if (!file.exists()) {
            sender.sendMessage(ChatColor.RED + "Language file messages_" + lang + ".yml not found.");
            return true;
        }

        // The value is saved before reloadMessages runs, so the new setting is already in place
        // when messages reload.
        plugin.getConfig().set("language", lang);
        plugin.saveConfig();
        MessageUtils.reloadMessages();

        sender.sendMessage(ChatColor.GREEN + "Language has been set globally to '" + lang + "'.");
        return true;
    }
}
