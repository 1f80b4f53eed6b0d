/*
 * Prints a startup banner to the server console: dark-gray text art, then an author line and the
 * plugin's version, framed by dashed rules. The version comes from the plugin's description, the
 * value declared in plugin.yml. There is no state, so each call prints the banner again.
 */
package me.welvozo.trustPrisonCore.VersionChecker;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class StartupLogger {

    /**
     * The plugin argument is used only to read its version; the whole banner is one string with
     * embedded newlines and colour codes, sent as a single message.
     */
    public static void logStartup(Plugin plugin) {
        // This is the same getDescription().getVersion() value that VersionChecker compares with
        // the remote version.
        String version = plugin.getDescription().getVersion();

        // Fancy ASCII art banner
        String banner = ChatColor.DARK_GRAY + "" +
                "----------------------------------------------------\n\n" +
                " /$$$$$$$$                              /$$     /$$$$$$$           /$$                                /$$$$$$                               \n" +
                "|__  $$__/                             | $$    | $$__  $$         |__/                               /$$__  $$                              \n" +
                "   | $$  /$$$$$$  /$$   /$$  /$$$$$$$ /$$$$$$  | $$  \\ $$ /$$$$$$  /$$  /$$$$$$$  /$$$$$$  /$$$$$$$ | $$  \\__/  /$$$$$$   /$$$$$$   /$$$$$$ \n" +
                "   | $$ /$$__  $$| $$  | $$ /$$_____/|_  $$_/  | $$$$$$$//$$__  $$| $$ /$$_____/ /$$__  $$| $$__  $$| $$       /$$__  $$ /$$__  $$ /$$__  $$\n" +
                "   | $$| $$  \\__/| $$  | $$|  $$$$$$   | $$    | $$____/| $$  \\__/| $$|  $$$$$$ | $$  \\ $$| $$  \\ $$| $$      | $$  \\ $$| $$  \\__/| $$$$$$$$\n" +
                "   | $$| $$      | $$  | $$ \\____  $$  | $$ /$$| $$     | $$      | $$ \\____  $$| $$  | $$| $$  | $$| $$    $$| $$  | $$| $$      | $$_____/\n" +
                "   | $$| $$      |  $$$$$$/ /$$$$$$$/  |  $$$$/| $$     | $$      | $$ /$$$$$$$/|  $$$$$$/| $$  | $$|  $$$$$$/|  $$$$$$/| $$      |  $$$$$$$\n" +
                "   |__/|__/       \\______/ |_______/    \\___/  |__/     |__/      |__/|_______/  \\______/ |__/  |__/ \\______/  \\______/ |__/       \\_______/\n" +
                "                                                                                                                                            \n" +
                "                                                                                                                                            \n" +
                "                                                                                                                                            \n\n" +
                ChatColor.GREEN +
                " Made by: " + ChatColor.AQUA + "ExampleDev" +
                ChatColor.GRAY + "    |    " +
                ChatColor.YELLOW + "Version: " + ChatColor.GOLD + version + "\n" +
                ChatColor.DARK_GRAY + "----------------------------------------------------\n";

        // Sending through the console sender keeps the ChatColor codes in the text, and the
        // console may show them as colours; because the multi-line banner goes out as one message,
        // its lines stay together.
        Bukkit.getConsoleSender().sendMessage(banner);
    }
}
