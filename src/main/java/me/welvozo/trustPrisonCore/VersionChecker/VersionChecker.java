/*
 * Compares the running plugin version with the first line of text served at a given URL and prints
 * one of three console banners: update found, up to date, or failure. The HTTP request runs in a
 * Bukkit async task so the main server thread isn't blocked, and the banners are sent from that
 * task. The comparison is plain case-insensitive string equality, so any difference counts as an
 * update, including a remote version that is older. centerText and repeat build the fixed-width
 * frame.
 */
package me.welvozo.trustPrisonCore.VersionChecker;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class VersionChecker {
    /**
     * Visible width of the dashed rules and the span used to centre titles.
     */
    private static final int LINE_WIDTH = 52;

    public static void checkForUpdates(Plugin plugin, String updateUrl) {
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(updateUrl).openConnection();
                conn.setRequestMethod("GET");

                String latestVersion;
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()))) {
                    // Only the first line of the response is used, with whitespace trimmed; an
                    // empty body makes readLine return null, and the exception that follows is
                    // reported by the failure banner.
                    latestVersion = reader.readLine().trim();
                }

                String currentVersion = plugin.getDescription().getVersion();

                // Example: current 1.2 and remote 1.3 differ, so the update banner appears; 1.2
                // against 1.2 gives the up-to-date banner.
                if (!currentVersion.equalsIgnoreCase(latestVersion)) {
                    String title = ChatColor.RED + "TrustPrisonCore Update Found";
                    String centeredTitle = centerText(title, LINE_WIDTH);

                    String banner =
                            ChatColor.GRAY + "-\n" +
                            ChatColor.DARK_RED + repeat("-", LINE_WIDTH) + "\n" +
                            centeredTitle + "\n" +
                            ChatColor.DARK_RED + repeat("-", LINE_WIDTH) + "\n" +
                            ChatColor.GRAY + " Current Version: " + ChatColor.YELLOW + currentVersion + "\n" +
                            ChatColor.GRAY + " Latest Version: " + ChatColor.GREEN + latestVersion + "\n" +
                            ChatColor.GRAY + " Download: " + ChatColor.AQUA + "BuiltByBit" + "\n" +
                            ChatColor.DARK_RED + repeat("-", LINE_WIDTH);

                    Bukkit.getConsoleSender().sendMessage(banner);
                } else {
                    String title = ChatColor.GREEN + "\u2705 TrustPrisonCore is up-to-date!";
                    String centeredTitle = centerText(title, LINE_WIDTH);

                    String banner =
                            ChatColor.GRAY + "-\n" +
                            ChatColor.DARK_GREEN + repeat("-", LINE_WIDTH) + "\n" +
                            centeredTitle + "\n" +
                            ChatColor.DARK_GREEN + repeat("-", LINE_WIDTH);

                    Bukkit.getConsoleSender().sendMessage(banner);
                }

            } catch (Exception e) {
                // Any exception lands here, whether from the URL, the connection, a non-success
                // status raised by getInputStream, or a missing line; a null e.getMessage() is
                // printed as the word null.
                String fail =
                        ChatColor.GRAY + "-\n" +
                        ChatColor.DARK_RED + repeat("-", LINE_WIDTH) + "\n" +
                        ChatColor.RED + " \u26A0 Could not check for updates.\n" +
                        ChatColor.GRAY + "   Reason: " + ChatColor.DARK_GRAY + e.getMessage() + "\n" +
                        ChatColor.DARK_RED + repeat("-", LINE_WIDTH);

                Bukkit.getConsoleSender().sendMessage(fail);
            }
        });
    }


    private static String repeat(String s, int count) {
        return s.repeat(count);
    }

    private static String centerText(String text, int width) {
        // Colour codes take no visible space, so length is measured after stripColor; the update
        // title has 28 visible characters, giving (52 - 28) / 2 = 12 spaces.
        int strippedLength = ChatColor.stripColor(text).length();
        // Math.max keeps titles wider than the line from giving a negative count, which
        // String.repeat would reject with an exception.
        int padding = Math.max(0, (width - strippedLength) / 2);
        return " ".repeat(padding) + text;
    }
}
