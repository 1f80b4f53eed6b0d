/*
 * Serves a paged help listing for the plugin's chat commands. onCommand reads an optional page
 * number from the first argument and clamps it into the valid range. It then sends a header with
 * the page count, the slice of the fixed help list for that page, and a hint naming the next page
 * when there is one. Each entry is written with '&' colour codes, which are translated to chat
 * colours just before sending.
 */
package me.welvozo.trustPrisonCore.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class HelpCommand implements CommandExecutor {

    /**
     * Help lines in display order. Paging slices this list by index, so inserting or reordering
     * entries moves them between pages.
     */
    private final List<String> commands = new ArrayList<>(Arrays.asList(
            "&b/mines wand &8- &7Receive the selection wand.",
            "&b/mines create <name> &8- &7Create a new mine.",
            "&b/mines delete <name> &8- &7Delete a mine.",
            "&b/mines reset <name> &8- &7Reset a mine.",
            "&b/mines list &8- &7List all mines.",
            "&b/mines addblock <name> &8- &7Add blocks to a mine.",
            "&b/mines settings <name> &8- &7Configure mine settings.",
            "&b/mines settp <name> &8- &7Set mine tp for mine reset",
            "&b/tpc reload &8- &7Reload all plugin configs.",
            "&b/rankup &8- &7Rank up to the next level.",
            "&b/rank set <player> <rank> &8- &7Set a player's rank.",
            "&b/prestige &8- &7Prestige after final rank.",
            "&b/prestigerank set <player> <name> &8- &7Set a player's prestige.",
            "&b/maxrankup &8- &7Rankup as much as you can.",
            "&b/prestigemax &8- &7Prestige as much as you can.",
            "&b/setprice <price> &8- &7Set the sell price for the item in your hand.",
            "&b/sellall &8- &7Sell all sellable items in your inventory.",
            "&b/autosell &8- &7Toggle automatic selling every X seconds.",
            "&b/multiplier setglobal <multiplier> <seconds> &8- &7Set a global multiplier.",
            "&b/multiplier setpersonal <player> <multiplier> <seconds> &8- &7Set a personal multiplier.",
            "&b/multiplier setpermanent <player> <multiplier> &8- &7Set a permanent multiplier.",
            "&b/globalmulti &8- &7Check the global multiplier set.",
            "&b/backpack give <player> &8- &7Give a backpack to a player.",
            "&b/backpack enchants &8- &7Open the backpack enchantment menu.",
            "&b/backpack &8- &7Open your backpack menu.",
            "&b/pouches give <player> <pouch> &8- &7Give a pouch to a player.",
            "&b/pouches list &8- &7List all available pouches.",
            "&b/pouches reload &8- &7Reload pouches configuration.",
            "&b/tokens give <player> <amount> &8- &7Give tokens to a player.",
            "&b/tokens giveall <amount> &8- &7Give tokens to all online players.",
            "&b/tokens remove <player> <amount> &8- &7Remove tokens from a player.",
            "&b/tokens set <player> <amount> &8- &7Set a player's token balance.",
            "&b/tokens clear <player> &8- &7Clear a player's tokens.",
            "&b/tokens balance [player] &8- &7Check your token balance (or another's).",
            "&b/tokens withdraw <amount> &8- &7Withdraw tokens into a paper.",
            "&b/tpc givepickaxe <player> &8- &7Give a player a pickaxe.",
            "&b/tpc lang list &8- &7Shows all languages.",
            "&b/tpc lang <language> &8- &7Set the global language."
    ));

    /**
     * Lines per page. With the 38 entries above this gives 7 pages, and the last page holds 2
     * lines.
     */
    private static final int COMMANDS_PER_PAGE = 6;

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Defaults to the first page when no argument is given.
        int page = 1;

        if (args.length >= 1) {
            // Only the first argument is read and any others are ignored. A non-number such as
            // "two" stops with an error rather than falling back to page 1.
            try {
                page = Integer.parseInt(args[0]);
            } catch (NumberFormatException e) {
                sender.sendMessage(ChatColor.RED + "Invalid page number.");
                return true;
            }
        }

        // The double division keeps the partial last page: 38 / 6.0 = 6.33 rounds up to 7. Integer
        // division would give 6 and hide the last two entries.
        int totalPages = (int) Math.ceil(commands.size() / (double) COMMANDS_PER_PAGE);
        // Out-of-range numbers are clamped rather than rejected: page 0 or -3 becomes 1, and page
        // 99 becomes the last page.
        if (page < 1) page = 1;
        if (page > totalPages) page = totalPages;

        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&cTPC &fCommands &7(Page " + page + "/" + totalPages + ")"));

        // Slice bounds for the page. For page 7, start = 36 and end = min(42, 38) = 38, so only
        // indices 36 and 37 are sent.
        int start = (page - 1) * COMMANDS_PER_PAGE;
        int end = Math.min(start + COMMANDS_PER_PAGE, commands.size());

        for (int i = start; i < end; i++) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', commands.get(i)));
        }

        // The hint is left out on the last page.
        if (page < totalPages) {
            sender.sendMessage(ChatColor.translateAlternateColorCodes('&', "&7Type &b/tpc help " + (page + 1) + " &7for more."));
        }

        // Every path returns true, so Bukkit never echoes the command's usage text.
        return true;
    }
}
