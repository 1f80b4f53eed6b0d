/*
 * Handles the /cb and /corruptedbalance commands for players. With no arguments it shows the
 * sender's balance; subcommands cover help, admin edits and player-to-player payment. Each branch
 * checks permission and argument count first and parses amounts with the compact number parser.
 * Balances change only through the CorruptedBalanceManager captured at construction, and replies
 * come from message templates whose {target}, {amount} and {sender} placeholders are filled in.
 * Every path returns true, so Bukkit never prints the command's usage text.
 */
package me.welvozo.trustPrisonCore.corruptedbalance;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class CBCommandRouter implements CommandExecutor {
    private final TrustPrisonCore plugin;
    private final CorruptedBalanceManager cbManager;

    /**
     * Both commands must be declared in the plugin description, or getCommand returns null and
     * construction throws; the balance manager must already exist on the plugin, since it is
     * fetched once here.
     */
    public CBCommandRouter(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.cbManager = plugin.getCorruptedBalanceManager();
        plugin.getCommand("cb").setExecutor(this);
        plugin.getCommand("corruptedbalance").setExecutor(this);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Non-player senders are refused because every branch uses the sender as a Player, at
        // least for per-player message lookup.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // /cb (balance)
        if (args.length == 0 || args[0].equalsIgnoreCase("bal") || args[0].equalsIgnoreCase("balance")) {
            // No arguments, or bal or balance in any letter case, show the sender's own balance in
            // compact form; a player with no stored entry sees 0.
            int balance = cbManager.getPlayerBalance(player.getUniqueId());
            player.sendMessage(MessageUtils.get(player, "corrupted.personal-balance")
                    .replace("{amount}", NumberFormatUtils.compact(balance)));
            return true;
        }

        // Lower-casing makes subcommand matching case-insensitive; a name no case matches falls
        // out of the switch to the unknown-command reply at the end.
        String sub = args[0].toLowerCase();

        switch (sub) {
            case "help" -> {
                for (String line : plugin.getMessages().getStringList("corrupted.help")) {
                    // Every ampersand in a help line becomes a section sign, so any & in the
                    // configured text turns into a colour-code marker.
                    player.sendMessage(line.replace("&", "§"));
                }
                return true;
            }

            case "set" -> {
                if (!player.hasPermission("trustprison.corrupted.set")) {
                    player.sendMessage("§cYou do not have permission.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /cb set <player> <amount>");
                    return true;
                }

                // Looked up by name without requiring the target to be online, so offline balances
                // can be edited; getName can be null for such a player, hence the Unknown fallback
                // used in each reply.
                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                int amount;
                try {
                    // Parse failures arrive as IllegalArgumentException, which also covers
                    // NumberFormatException; give, remove and pay use the same pattern.
                    amount = NumberFormatUtils.parseCompactInt(args[2]);
                } catch (IllegalArgumentException e) {
                    player.sendMessage("§cInvalid number.");
                    return true;
                }

                // The manager clamps at zero, so a negative amount is stored as 0.
                cbManager.setPlayerBalance(target.getUniqueId(), amount);
                String formattedAmount = NumberFormatUtils.compact(amount);

                player.sendMessage(MessageUtils.get(player, "corrupted.set-success")
                        .replace("{target}", target.getName() != null ? target.getName() : "Unknown")
                        .replace("{amount}", formattedAmount));
                return true;
            }

            case "give" -> {
                // give is gated by the same set permission as set and remove.
                if (!player.hasPermission("trustprison.corrupted.set")) {
                    player.sendMessage("§cYou do not have permission.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /cb give <player> <amount>");
                    return true;
                }

                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                int amount;
                try {
                    amount = NumberFormatUtils.parseCompactInt(args[2]);
                } catch (IllegalArgumentException e) {
                    player.sendMessage("§cInvalid number.");
                    return true;
                }

                // The amount is added to the current stored value, and the sum is clamped at zero
                // by the manager.
                cbManager.addPlayerBalance(target.getUniqueId(), amount);
                String formattedAmount = NumberFormatUtils.compact(amount);

                player.sendMessage(MessageUtils.get(player, "corrupted.give-success")
                        .replace("{target}", target.getName() != null ? target.getName() : "Unknown")
                        .replace("{amount}", formattedAmount));
                return true;
            }

            case "remove" -> {
                if (!player.hasPermission("trustprison.corrupted.set")) {
                    player.sendMessage("§cYou do not have permission.");
                    return true;
                }
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /cb remove <player> <amount>");
                    return true;
                }

                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                int amount;
                try {
                    amount = NumberFormatUtils.parseCompactInt(args[2]);
                } catch (IllegalArgumentException e) {
                    player.sendMessage("§cInvalid number.");
                    return true;
                }

                // Nothing changes when the target holds less than the amount: with 300 stored,
                // removing 500 reports not-enough and leaves 300.
                if (!cbManager.removePlayerBalance(target.getUniqueId(), amount)) {
                    player.sendMessage(MessageUtils.get(player, "corrupted.not-enough"));
                    return true;
                }

                String formattedAmount = NumberFormatUtils.compact(amount);

                player.sendMessage(MessageUtils.get(player, "corrupted.remove-success")
                        .replace("{target}", target.getName() != null ? target.getName() : "Unknown")
                        .replace("{amount}", formattedAmount));
                return true;
            }

            case "clear" -> {
                // clear has its own permission, separate from the one shared by set, give and
                // remove.
                if (!player.hasPermission("trustprison.corrupted.clear")) {
                    player.sendMessage("§cYou do not have permission.");
                    return true;
                }
                if (args.length < 2) {
                    player.sendMessage("§cUsage: /cb clear <player>");
                    return true;
                }

                OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
                // Clearing is a plain set to 0, so it works the same whether or not the target had
                // an entry.
                cbManager.setPlayerBalance(target.getUniqueId(), 0);

                player.sendMessage(MessageUtils.get(player, "corrupted.clear-success")
                        .replace("{target}", target.getName() != null ? target.getName() : "Unknown"));
                return true;
            }

            case "pay" -> {
                if (args.length < 3) {
                    player.sendMessage("§cUsage: /cb pay <player> <amount>");
                    return true;
                }

                // pay needs no permission but an exact online name, so the receiver can be
                // messaged immediately.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    player.sendMessage("§cThat player is not online.");
                    return true;
                }

                int amount;
                try {
                    amount = NumberFormatUtils.parseCompactInt(args[2]);
                } catch (IllegalArgumentException e) {
                    player.sendMessage("§cInvalid number.");
                    return true;
                }

                // The manager's removal fails only when the balance is below the amount, so
                // without this check a zero or negative payment would pass it.
                if (amount <= 0) {
                    player.sendMessage("§cAmount must be positive.");
                    return true;
                }

                // Debit first and credit only on success: with 500 stored, paying 800 fails and
                // neither balance changes. Paying oneself debits and re-credits the same balance,
                // leaving it unchanged.
                if (!cbManager.removePlayerBalance(player.getUniqueId(), amount)) {
                    player.sendMessage(MessageUtils.get(player, "corrupted.not-enough"));
                    return true;
                }

                cbManager.addPlayerBalance(target.getUniqueId(), amount);

                String formattedAmount = NumberFormatUtils.compact(amount);

                player.sendMessage(MessageUtils.get(player, "corrupted.pay-success")
                        .replace("{amount}", formattedAmount)
                        .replace("{target}", target.getName()));

                // The receiver's text is looked up for the receiver, while the confirmation above
                // is looked up for the sender.
                target.sendMessage(MessageUtils.get(target, "corrupted.pay-receive")
                        .replace("{amount}", formattedAmount)
                        .replace("{sender}", player.getName()));
                return true;
            }
        }

        // Reached only by subcommands that none of the switch cases match.
        player.sendMessage("§cUnknown corrupted balance command. Use /cb help");
        return true;
    }
}
