/*
 * Prints a fixed list of gang command lines as numbered chat pages, eight lines per page. The page
 * number comes from the first argument, is clamped into range, and is sent with a header and,
 * before the last page, a hint for the next page.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class GangHelpCommand implements CommandExecutor {

    /**
     * There are 17 entries, and the first is a decorative header that is paged like any command
     * line.
     */
    private final List<String> commands = new ArrayList<>(Arrays.asList(
        "&7&l&m------&r &cGang &fHelp Menu &7&l&m------",
        "&b/gang create <name> &8- &7Create a new gang.",
        "&b/gang disband <name> &8- &7Disband your gang.",
        "&b/gang invite <player> &8- &7Invite a player to your gang.",
        "&b/gang remove <player> &8- &7Remove a member from your gang.",
        "&b/gang join <name> &8- &7Join a gang you’re invited to.",
        "&b/gang leave &8- &7Leave your current gang.",
        "&b/gang info &8- &7View info about your gang.",
        "&b/gang info <name> &8- &7View info about another gang.",
        "&b/gang chat <message> &8- &7Send a message to the gang",
        "&b/gang chat toggle &8- &7Enable gang chat",
        "&b/gang members &8- &7View your gang’s members.",
        "&b/gang shop &8- &7Open the gang drug shop instantly.",
        "&b/gang top &8- &7View top gangs by value.",
        "&b/gang bank &8- &7View your gang bank balance.",
        "&b/gang deposit <amount> &8- &7Deposit money into the gang bank.",
        "&b/gang withdraw <amount> &8- &7Withdraw from the gang bank."
    ));

    private static final int COMMANDS_PER_PAGE = 8;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // If no page number is given, default to 1
        int page = 1;

        // Parse optional page number
        if (args.length >= 1) {
            try {
                // A page that is not a number stops with an error, while a number out of range is
                // clamped below.
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid page number.");
                return true;
            }
        }

        // Calculate pagination
        int totalPages = (int) Math.ceil(commands.size() / (double) COMMANDS_PER_PAGE);
        // The lower bound is applied first, so "0" or "-4" shows page 1 and "9" shows page 3.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        // Send header
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cGang &fCommands &7(Page " + page + "/" + totalPages + ")"));

        // Send commands for this page
        int start = (page - 1) * COMMANDS_PER_PAGE;
        int end = Math.min(start + COMMANDS_PER_PAGE, commands.size());
        for (int i = start; i < end; i++) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', commands.get(i)));
        }

        // Optional footer
        if (page < totalPages) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Type &b/gang help " + (page + 1) + " &7for more."));
        }

        return true;
    }
}
