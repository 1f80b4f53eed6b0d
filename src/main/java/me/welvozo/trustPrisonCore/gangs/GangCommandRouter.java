/*
 * Handles every player-typed gang subcommand: the first argument, lowercased, picks a branch,
 * which checks argument count and gang membership and then hands off to the gang manager, the
 * corrupted-balance manager, the gang home manager or a GUI. The class also keeps a per-player
 * gang chat toggle. The constructor registers a GangChatListener with a reference to this router
 * so that it can read that toggle. Every path returns true, including failures, so Bukkit never
 * prints the command's own usage text; errors reach the player only as messages.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.corruptedbalance.CorruptedBalanceManager;
import me.welvozo.trustPrisonCore.gangs.gui.DrugShopGUI;
import me.welvozo.trustPrisonCore.gangs.gui.GangMainGUI;
import me.welvozo.trustPrisonCore.gangs.gui.GangTopGUI;
import me.welvozo.trustPrisonCore.utils.MessageUtils;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GangCommandRouter implements CommandExecutor {

    private final GangManager gangManager;
    private final TrustPrisonCore plugin;
    private final CorruptedBalanceManager cbManager;
    /**
     * Held in memory only and keyed by player UUID; a missing key means off, and turning the
     * toggle off stores false rather than removing the entry.
     */
    private final Map<UUID, Boolean> chatToggle = new HashMap<>();
    
    public GangCommandRouter(TrustPrisonCore plugin, GangManager gangManager, CorruptedBalanceManager cbManager) {
        
        this.plugin = plugin;
        this.gangManager = gangManager;
        this.cbManager = cbManager;
        // Each router built registers one more listener, and that listener shares this instance's
        // toggle map.
        Bukkit.getPluginManager().registerEvents(new GangChatListener(plugin, gangManager, this), plugin);
    }
    
    public boolean isChatToggled(UUID uuid) {
        // Players never toggled read as false.
        return chatToggle.getOrDefault(uuid, false);
    }

    public void toggleChat(UUID uuid) {
        // Flips the current value, so a first call stores true and the next stores false.
        chatToggle.put(uuid, !isChatToggled(uuid));
    }

    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console and command blocks are refused here because every branch below needs the
        // player's UUID or location.
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use gangs.");
            return true;
        }

        if (args.length == 0) {
            // A bare "/gang" shows help page 1 by calling the help executor directly with a
            // made-up argument array.
            new GangHelpCommand().onCommand(sender, command, label, new String[] { "1" });
            return true;
        }

        // Only the subcommand name is lowercased; names and amounts in later arguments keep the
        // case they were typed in.
        String sub = args[0].toLowerCase();
        
        // Handled before the switch, so "value" never reaches the default branch.
        if (sub.equals("value")) {
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }
            new GangValueGUI(plugin, gangManager).openValueGUI(player, gang);
            return true;
        }

        switch (sub) {
        case "help" -> {
            // Only the second argument is passed on, as the page number; the help command parses
            // and clamps it.
            String[] helpArgs = args.length > 1 ? new String[] { args[1] } : new String[] { "1" };
            new GangHelpCommand().onCommand(sender, command, label, helpArgs);
            return true;
        }

        case "balance", "bank" -> {
            // The string returned here is the key for the gang's bank balance.
            String gangId = gangManager.getGang(player.getUniqueId());
            if (gangId == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            int balance = cbManager.getGangBalance(gangId);
            // The raw int balance is shown in the compact number format.
            String formattedBalance = NumberFormatUtils.compact(balance);
            player.sendMessage(MessageUtils.get(player, "gang.bank", "&7Gang bank balance: &c\u263c{balance} CB")
                    .replace("{balance}", formattedBalance));
            return true;
        }

        case "deposit" -> {
            // Usage is checked before membership, so a player with no gang who types no amount
            // sees the usage message.
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.deposit-usage"));
                return true;
            }

            String gangId = gangManager.getGang(player.getUniqueId());
            if (gangId == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            int amount;
            try {
                // NumberFormatException extends IllegalArgumentException, so a plain number parse
                // failure is also caught here.
                amount = NumberFormatUtils.parseCompactInt(args[1]);
            } catch (IllegalArgumentException e) {
                player.sendMessage(MessageUtils.get(player, "gang.invalid-amount"));
                return true;
            }

            // The player is debited first and the gang is credited only after that succeeds, so a
            // player without enough funds leaves both balances unchanged.
            if (!cbManager.removePlayerBalance(player.getUniqueId(), amount)) {
                player.sendMessage(MessageUtils.get(player, "gang.not-enough-cb"));
                return true;
            }

            cbManager.addGangBalance(gangId, amount);
            String formattedAmount = NumberFormatUtils.compact(amount);
            // The balance is read again after the credit, so the message shows the new total.
            String formattedBalance = NumberFormatUtils.compact(cbManager.getGangBalance(gangId));
            player.sendMessage(MessageUtils.get(player, "gang.deposit-success")
                    .replace("{amount}", formattedAmount)
                    .replace("{balance}", formattedBalance));
            return true;
        }

        case "withdraw" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.withdraw-usage"));
                return true;
            }

            String gangId = gangManager.getGang(player.getUniqueId());
            if (gangId == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            int amount;
            try {
                amount = NumberFormatUtils.parseCompactInt(args[1]);
            } catch (IllegalArgumentException e) {
                player.sendMessage(MessageUtils.get(player, "gang.invalid-amount"));
                return true;
            }

            // The Gang object is fetched as well as its id because the role lookup needs the Gang.
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            // Only roles with the withdraw permission may take from the bank
            String role = gangManager.getRole(player.getUniqueId(), gang);
            // The check is against the role's gang permission through the gang manager, not
            // against the player's Bukkit permissions.
            if (!gangManager.hasPermission(role, "trustprison.gangs.withdraw")) {
                player.sendMessage(MessageUtils.get(player, "gang.withdraw-no-permission"));
                return true;
            }

            // The gang is debited first, and the player is credited only if that debit succeeded.
            if (!cbManager.removeGangBalance(gangId, amount)) {
                player.sendMessage(MessageUtils.get(player, "gang.not-enough-gang-cb"));
                return true;
            }

            cbManager.addPlayerBalance(player.getUniqueId(), amount);
            String formattedAmount = NumberFormatUtils.compact(amount);
            String formattedBalance = NumberFormatUtils.compact(cbManager.getGangBalance(gangId));
            player.sendMessage(MessageUtils.get(player, "gang.withdraw-success")
                    .replace("{amount}", formattedAmount)
                    .replace("{balance}", formattedBalance));
            return true;
        }

        case "create" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.create-usage"));
                return true;
            }
            String name = args[1];
            
         // Max length check
            if (name.length() > gangManager.getGangSettings().getMaxNameLength()) {
                player.sendMessage(
                    MessageUtils.get(player, "gang.gang-max-length-erorr")
                        .replace("{MaxCharacters}", String.valueOf(gangManager.getGangSettings().getMaxNameLength()))
                );
                return true;
            }

            // Restricted check
            boolean blocked = gangManager.getGangSettings().getRestrictedNames().stream()
                    .anyMatch(bad -> name.toLowerCase().contains(bad.toLowerCase()));

            if (blocked) {
                player.sendMessage(MessageUtils.get(player, "gang.gang-names-restricted"));
                return true;
            }
            
            if (gangManager.gangExists(name)) {
                player.sendMessage(MessageUtils.get(player, "gang.already-exists"));
                return true;
            }

            if (gangManager.isInGang(player.getUniqueId())) {
                player.sendMessage(MessageUtils.get(player, "gang.already-in"));
                return true;
            }

            gangManager.createGang(player, name);
            player.sendMessage(MessageUtils.get(player, "gang.created").replace("{name}", name));
            return true;
        }

        case "disband" -> {
            String gangName = gangManager.getGang(player.getUniqueId());
            if (gangName == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            // Disbanding needs the gang's name repeated, compared ignoring case: for gang "Reds",
            // "/gang disband reds" disbands it, while "/gang disband" or a wrong name only sends
            // the confirm prompt.
            if (args.length >= 2 && args[1].equalsIgnoreCase(gangName)) {
                if (!gangManager.disbandGang(player.getUniqueId())) {
                    player.sendMessage(MessageUtils.get(player, "gang.disband-not-leader"));
                    return true;
                }
                player.sendMessage(MessageUtils.get(player, "gang.disbanded").replace("{name}", gangName));
            } else {
                player.sendMessage(MessageUtils.get(player, "gang.disband-confirm").replace("{name}", gangName));
            }
            return true;
        }

        case "invite" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.invite-usage"));
                return true;
            }
            // Only online players whose name matches exactly are found.
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                player.sendMessage(MessageUtils.get(player, "gang.player-not-found"));
                return true;
            }
            // A target already in any gang is rejected before the manager is asked to invite.
            if (gangManager.isInGang(target.getUniqueId())) {
                player.sendMessage(MessageUtils.get(player, "gang.target-in-gang"));
                return true;
            }
            gangManager.invitePlayer(player, target);
            return true;
        }

        case "remove" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.remove-usage"));
                return true;
            }
            Player target = Bukkit.getPlayerExact(args[1]);
            if (target == null) {
                player.sendMessage(MessageUtils.get(player, "gang.player-not-found"));
                return true;
            }
            // A false result gives a generic failure message; on success nothing is sent from
            // here.
            if (!gangManager.removePlayer(player, target)) {
                player.sendMessage(MessageUtils.get(player, "gang.remove-fail"));
                return true;
            }
            return true;
        }

        case "join" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.join-usage"));
                return true;
            }
            String name = args[1];
            // The gang name is passed exactly as typed.
            gangManager.joinGang(player, name);
            return true;
        }

        case "leave" -> {
            gangManager.leaveGang(player);
            return true;
        }

        case "info" -> {
        	  // With no name given, the info GUI for the sender's own gang opens; with a name, the
        	  // gang is looked up and an unknown name gets a not-found message.
        	  if (args.length == 1) {
        		  // Open GUI of player's own gang
        		  new GangInfoGUI(plugin, gangManager).openGangInfo(player);
        	  } else {
        		  // Open GUI for target gang
        		  String gangName = args[1];
        		  Gang targetGang = gangManager.getGangByName(gangName);

        		  if (targetGang == null) {
        			  player.sendMessage(MessageUtils.get(player, "gang.gang-not-found")
        					  .replace("{name}", gangName));
        			  return true;
        		  }

        		  new GangInfoGUI(plugin, gangManager).openGangInfo(player, targetGang);
        	  }
        	  return true;
        }
          case "members" -> {
        	  // Any extra arguments are ignored.
        	  new GangMembersGUI(plugin, gangManager).openMembersGUI(player);
        	  return true;
        }
        case "chat" -> {
            if (args.length < 2) {
                player.sendMessage(MessageUtils.get(player, "gang.gang-chat-usage"));
                return true;
            }

            if (args[1].equalsIgnoreCase("toggle")) {
                // Whether toggling is allowed is read from the gang settings each time, and it
                // defaults to allowed when the key is missing.
                boolean toggleAllowed = plugin.getGangSettings().getBoolean("Gang_Chat.Toggle_Command", true);
                if (!toggleAllowed) {
                    player.sendMessage("§cGang chat toggle is disabled.");
                    return true;
                }
                toggleChat(player.getUniqueId());
                player.sendMessage(MessageUtils.get(player,
                    isChatToggled(player.getUniqueId()) ? "gang.gang-chat-on" : "gang.gang-chat-off"));
                return true;
            }

            // Every argument after "chat" is joined back with spaces, so "/gang chat hi all" sends
            // "hi all".
            String message = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            // This listener is built only to call sendGangMessage and is never registered for
            // events.
            new GangChatListener(plugin, gangManager, this).sendGangMessage(player, message);
            return true;
        }
        
        case "home" -> {
            String gangName = gangManager.getGang(player.getUniqueId());
            if (gangName == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            plugin.getGangHomeManager().teleportHome(player, gangName);
            return true;
        }

        case "sethome" -> {
            // Unlike withdraw, this branch checks a Bukkit permission on the player and not the
            // gang role.
            if (!player.hasPermission("trustprison.gangs.gang.manage.sethome")) {
                player.sendMessage(MessageUtils.get(player, "gang.home-no-permission"));
                return true;
            }

            String gangName = gangManager.getGang(player.getUniqueId());
            if (gangName == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            // Setting a home only moves the spawn point of a home record that already exists, and
            // only to a spot inside that home's region.
            GangHome home = plugin.getGangHomeManager().getHome(gangName);
            if (home == null) {
                player.sendMessage(MessageUtils.get(player, "gang.home-none"));
                return true;
            }

            if (!plugin.getGangHomeManager().isInsideRegion(player.getLocation(), home)) {
                player.sendMessage(MessageUtils.get(player, "gang.home-outside"));
                return true;
            }

            // The spawn is changed on the record in memory and then written through saveHome.
            home.setSpawn(player.getLocation());
            plugin.getGangHomeManager().saveHome(home);
            player.sendMessage(MessageUtils.get(player, "gang.home-set"));
            return true;
        }
        
        case "upgrades", "upgrade" -> {
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }

            // The home is looked up with getGangKey(gang), whereas home and sethome use the id
            // from getGang.
            GangHome home = plugin.getGangHomeManager().getHome(gangManager.getGangKey(gang));
            // A missing home and standing outside the region both give the same refusal.
            if (home != null && plugin.getGangHomeManager().isInsideRegion(player.getLocation(), home)) {
                new GangMainGUI(gangManager, plugin.getGangSettings()).open(player);
            } else {
                player.sendMessage("§cYou must be inside your gang island to open upgrades.");
            }
            return true;
        }

        case "shop" -> {
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return true;
            }
            // The shop always opens on page 1.
            new DrugShopGUI(plugin).open(player, gang, 1);
            return true;
        }
        
        case "top" -> {
            int page = 1;
            if (args.length > 1) {
                try {
                    // Text that is not a number leaves page 1; the number is not range-checked
                    // here.
                    page = Integer.parseInt(args[1]);
                } catch (NumberFormatException ignored) {}
            }
            new GangTopGUI(plugin, gangManager).openTopGUI(player, page);
            return true;
        }
        default -> {
            player.sendMessage(MessageUtils.get(player, "gang.unknown-subcommand"));
            return true;
        }
    }
    }
}
