/*
 * Handles the /tokens command. After a use-permission check, and an admin check for the editing
 * subcommands, it dispatches on the first argument to give, giveall, remove, set, clear, balance
 * or withdraw. Each branch validates the argument count, an online target found by exact name and
 * an integer amount before calling TokenManager. Replies come from message paths, resolved per
 * player when the sender is a player and raw otherwise. Withdraw is handed off whole to
 * WithdrawCommand, and its return value becomes the command's result.
 */
package me.welvozo.trustPrisonCore.TokenSystem;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;
import me.welvozo.trustPrisonCore.utils.WithdrawCommand;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TokenCommand implements CommandExecutor {

    private final TrustPrisonCore plugin;
    private final WithdrawCommand withdrawCommand;

    public TokenCommand(TrustPrisonCore plugin, WithdrawCommand withdrawCommand) {
        this.plugin = plugin;
        this.withdrawCommand = withdrawCommand;
        // The plugin must declare a tokens command; otherwise getCommand returns null and
        // setExecutor cannot be called.
        plugin.getCommand("tokens").setExecutor(this);
    }

    /**
     * Adds the prefix only when the message lacks it, so an already prefixed message is not
     * prefixed twice. It then translates colour codes.
     */
    private void send(CommandSender sender, String message) {
        if (!message.startsWith(MessageUtils.getPrefix())) {
            message = MessageUtils.getPrefix() + message;
        }
        sender.sendMessage(MessageUtils.colorize(message));
    }

    private void sendHelp(CommandSender sender) {
        sender.sendMessage(MessageUtils.colorize("&7--- &6Token Commands &7---"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f give <player> <amount>"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f giveall <amount>"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f remove <player> <amount>"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f set <player> <amount>"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f clear <player>"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f balance [player]"));
        sender.sendMessage(MessageUtils.colorize("&6/tokens &f withdraw <amount>"));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        boolean isPlayer = sender instanceof Player;

        // A player gets the message resolved for them; any other sender gets the raw text,
        // prefixed through send.
        if (!sender.hasPermission("trustprison.tokens.use")) {
            if (isPlayer) {
                sender.sendMessage(MessageUtils.get((Player) sender, "tokens.no-permission"));
            } else {
                send(sender, MessageUtils.getRaw("tokens.no-permission"));
            }
            return true;
        }

        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }

        String sub = args[0].toLowerCase();
        // The editing subcommands need the admin permission on top of the use permission; balance
        // and withdraw need only use.
        if (List.of("give", "giveall", "remove", "set", "clear").contains(sub) && !sender.hasPermission("trustprison.tokens.admin")) {
            sender.sendMessage(get(sender, "tokens.no-permission"));
            return true;
        }

        switch (sub) {
            case "give":
                // Argument counts are exact: "give <player> 10" is three arguments, and an extra
                // word gets the usage reply instead of being ignored.
                if (args.length != 3) {
                    sender.sendMessage(get(sender, "tokens.usage-give"));
                    return true;
                }
                // getPlayerExact matches only online players by full name, so an offline player
                // gets the not-found reply.
                Player giveTarget = Bukkit.getPlayerExact(args[1]);
                if (giveTarget == null) {
                    sender.sendMessage(get(sender, "tokens.player-not-found"));
                    return true;
                }
                try {
                    // A non-number goes to the invalid-amount reply. Any parsed int, whatever its
                    // sign, is passed on as it is.
                    int amount = Integer.parseInt(args[2]);
                    plugin.getTokenManager().addTokens(giveTarget, amount);
                    sender.sendMessage(get(sender, "tokens.gave")
                            .replace("{amount}", String.valueOf(amount))
                            .replace("{player}", giveTarget.getName()));
                } catch (NumberFormatException e) {
                    sender.sendMessage(get(sender, "tokens.invalid-amount"));
                }
                break;

            case "giveall":
                if (args.length != 2) {
                    sender.sendMessage(get(sender, "tokens.usage-giveall"));
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[1]);
                    // Only players online at this moment receive tokens. Each addTokens call saves
                    // the data file, so the file is saved once per online player.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        plugin.getTokenManager().addTokens(p, amount);
                    }
                    sender.sendMessage(get(sender, "tokens.gave-all").replace("{amount}", String.valueOf(amount)));
                } catch (NumberFormatException e) {
                    sender.sendMessage(get(sender, "tokens.invalid-amount"));
                }
                break;

            case "remove":
                if (args.length != 3) {
                    sender.sendMessage(get(sender, "tokens.usage-remove"));
                    return true;
                }
                Player removeTarget = Bukkit.getPlayerExact(args[1]);
                if (removeTarget == null) {
                    sender.sendMessage(get(sender, "tokens.player-not-found"));
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[2]);
                    // removeTokens floors the balance at zero, so removing 50 from 20 leaves 0
                    // while the reply still reports 50.
                    plugin.getTokenManager().removeTokens(removeTarget, amount);
                    sender.sendMessage(get(sender, "tokens.removed")
                            .replace("{amount}", String.valueOf(amount))
                            .replace("{player}", removeTarget.getName()));
                } catch (NumberFormatException e) {
                    sender.sendMessage(get(sender, "tokens.invalid-amount"));
                }
                break;

            case "set":
                if (args.length != 3) {
                    sender.sendMessage(get(sender, "tokens.usage-set"));
                    return true;
                }
                Player setTarget = Bukkit.getPlayerExact(args[1]);
                if (setTarget == null) {
                    sender.sendMessage(get(sender, "tokens.player-not-found"));
                    return true;
                }
                try {
                    int amount = Integer.parseInt(args[2]);
                    // Set works as remove-all then add. With a balance of 30, "set <player> 100"
                    // removes 30 to reach 0 and then adds 100, saving the data file twice.
                    int current = plugin.getTokenManager().getTokens(setTarget);
                    plugin.getTokenManager().removeTokens(setTarget, current);
                    plugin.getTokenManager().addTokens(setTarget, amount);
                    sender.sendMessage(get(sender, "tokens.set")
                            .replace("{player}", setTarget.getName())
                            .replace("{amount}", String.valueOf(amount)));
                } catch (NumberFormatException e) {
                    sender.sendMessage(get(sender, "tokens.invalid-amount"));
                }
                break;

            case "clear":
                if (args.length != 2) {
                    sender.sendMessage(get(sender, "tokens.usage-clear"));
                    return true;
                }
                Player clearTarget = Bukkit.getPlayerExact(args[1]);
                if (clearTarget == null) {
                    sender.sendMessage(get(sender, "tokens.player-not-found"));
                    return true;
                }
                // Clear removes the whole current balance, leaving zero.
                int current = plugin.getTokenManager().getTokens(clearTarget);
                plugin.getTokenManager().removeTokens(clearTarget, current);
                sender.sendMessage(get(sender, "tokens.cleared").replace("{player}", clearTarget.getName()));
                break;

            case "balance":
                // With a name, the looked-up player's balance is shown. Without one, a player sees
                // their own, and any other sender gets the separate console message.
                if (args.length == 2) {
                    Player balanceTarget = Bukkit.getPlayerExact(args[1]);
                    if (balanceTarget == null) {
                        sender.sendMessage(get(sender, "tokens.player-not-found"));
                        return true;
                    }

                    sender.sendMessage(get(sender, "tokens.balance")
                            .replace("{amount}", String.valueOf(plugin.getTokenManager().getTokens(balanceTarget))));
                } else if (isPlayer) {
                    Player player = (Player) sender;
                    sender.sendMessage(MessageUtils.get(player, "tokens.balance")
                            .replace("{amount}", String.valueOf(plugin.getTokenManager().getTokens(player))));
                } else {
                    sender.sendMessage(get(sender, "tokens.balance-console"));
                }
                break;

            case "withdraw":
                // Argument checks for withdraw are left to WithdrawCommand, which receives the
                // full array including "withdraw" at index 0.
                return withdrawCommand.handleTokenWithdraw(sender, args);

            default:
                sender.sendMessage(get(sender, "tokens.unknown-subcommand"));
                break;
        }

        return true;
    }

    /**
     * Chooses per-player message resolution for players and the raw path text for any other
     * sender.
     */
    private String get(CommandSender sender, String path) {
        return sender instanceof Player player ? MessageUtils.get(player, path) : MessageUtils.getRaw(path);
    }

    /**
     * Saves the plugin's whole data file, which holds the balances under the tokens path.
     */
    public void saveTokenBalances() {
        plugin.saveDataFile();
    }
}
