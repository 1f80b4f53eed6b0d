/*
 * Lets players turn Vault money or plugin tokens into an item and redeem it by clicking with it.
 * onCommand validates the amount, checks and debits the balance, then calls giveWithdrawItem. That
 * method builds the item and stores the amount and the currency type in its persistent data
 * container under two plugin-namespaced keys. onClaim is registered as a listener in the
 * constructor. It recognises items that carry both keys, credits the matching currency and
 * consumes one item. handleTokenWithdraw repeats the token path for callers that pass arguments
 * directly.
 */
package me.welvozo.trustPrisonCore.utils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class WithdrawCommand implements TabExecutor, Listener {

    private final TrustPrisonCore plugin;
    /**
     * Groups thousands and shows whole numbers, so 1234567.8 is displayed as "1,234,568".
     */
    private final DecimalFormat formatter = new DecimalFormat("#,##0");
    /**
     * Creation and redemption share these keys; items that lack either key are ignored on claim.
     */
    private final NamespacedKey withdrawKey;
    private final NamespacedKey withdrawTypeKey;

    public WithdrawCommand(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.withdrawKey = new NamespacedKey(plugin, "withdraw-amount");
        this.withdrawTypeKey = new NamespacedKey(plugin, "withdraw-type");

        PluginCommand money = plugin.getCommand("money");
        PluginCommand token = plugin.getCommand("token");

        // getCommand returns null for commands not declared in plugin.yml, so only declared
        // commands are bound.
        if (money != null) money.setExecutor(this);
        if (token != null) token.setExecutor(this);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    // --- MessageUtils helpers ---
    private void send(Player player, String key, Map<String, String> placeholders) {
        player.sendMessage(MessageUtils.get(player, key, placeholders));
    }

    private void send(Player player, String key) {
        player.sendMessage(MessageUtils.get(player, key));
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        // Expected form: /money withdraw <amount> or /token withdraw <amount>.
        if (args.length != 2 || !args[0].equalsIgnoreCase("withdraw")) {
            send(player, "withdraw.usage");
            return true;
        }

        double amount;
        try {
            // Commas and dollar signs are stripped, so "$1,500" parses as 1500. NaN and infinities
            // are rejected like unparsable text.
            String cleanInput = args[1].replace(",", "").replace("$", "");
            amount = Double.parseDouble(cleanInput);
            if (!Double.isFinite(amount)) throw new NumberFormatException(cleanInput);
        } catch (NumberFormatException e) {
            send(player, "withdraw.invalid-amount");
            return true;
        }

        // Zero and negative amounts are rejected.
        if (amount <= 0) {
            send(player, "withdraw.amount-zero");
            return true;
        }

        // getName is the registered command name, so aliases reach the same branch.
        if (command.getName().equalsIgnoreCase("money")) {
            double balance = VaultHook.getBalance(player);
            if (balance < amount) {
                send(player, "withdraw.not-enough-money");
                return true;
            }
            // The balance is checked first; the money is taken before the item is given.
            VaultHook.withdraw(player, amount);
            giveWithdrawItem(player, amount, "money");

        } else if (command.getName().equalsIgnoreCase("token")) {
            // The integer token count is compared against the double amount.
            int tokens = plugin.getTokenManager().getTokens(player);
            if (tokens < amount) {
                send(player, "withdraw.not-enough-tokens");
                return true;
            }
            plugin.getTokenManager().removeTokens(player, (int) amount);
            giveWithdrawItem(player, amount, "token");
        }

        return true;
    }

    private void giveWithdrawItem(Player player, double amount, String type) {
        // Uses the configured material, or PAPER when the key is missing or names no known
        // material.
        Material mat = Material.getMaterial(plugin.getConfig().getString("withdraw.paper-material", "PAPER"));
        ItemStack item = new ItemStack(mat == null ? Material.PAPER : mat);

        ItemMeta meta = item.getItemMeta();

        // The config keys are withdraw.money-format and withdraw.token-format, with built-in
        // defaults for each.
        String rawDisplay = plugin.getConfig().getString("withdraw." + type + "-format",
                type.equals("money") ? "&a${amount} Money" : "&e⛁ {amount} Tokens");

        String formattedAmount = formatter.format(amount);
        // {amount} is replaced first, so a "${amount}" template keeps its dollar sign:
        // "&a${amount} Money" with 1500 gives "&a$1,500 Money".
        String display = ChatColor.translateAlternateColorCodes('&', rawDisplay
                .replace("{amount}", formattedAmount)
                .replace("${amount}", formattedAmount));

        // Lore lines use the {formatted} placeholder; an empty or missing list gives a single
        // default line.
        List<String> loreTemplate = plugin.getConfig().getStringList("withdraw.lore");
        if (loreTemplate == null || loreTemplate.isEmpty()) {
            loreTemplate = Collections.singletonList("&7Right-Click to &aRedeem");
        }

        List<String> lore = loreTemplate.stream()
                .map(line -> ChatColor.translateAlternateColorCodes('&',
                        line.replace("{formatted}", formattedAmount)))
                .toList();

        meta.setDisplayName(display);
        meta.setLore(lore);

        PersistentDataContainer data = meta.getPersistentDataContainer();
        // The exact double is stored, so the claim credits the recorded value rather than the
        // rounded display text.
        data.set(withdrawKey, PersistentDataType.DOUBLE, amount);
        data.set(withdrawTypeKey, PersistentDataType.STRING, type);

        item.setItemMeta(meta);
        // addItem returns the stacks that did not fit; they are dropped at the player's feet so a
        // full inventory still receives the item.
        player.getInventory().addItem(item).values().forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));

        Map<String, String> placeholders = new HashMap<>();
        // Here the amount placeholder holds the whole coloured display name, not just the number.
        placeholders.put("amount", display);
        send(player, "withdraw.success", placeholders);
    }

    @EventHandler
    public void onClaim(PlayerInteractEvent event) {
        // The event can fire once for each hand; handling only the main hand redeems once per
        // click.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Player player = event.getPlayer();
        ItemStack item = event.getItem();

        if (item == null || !item.hasItemMeta()) return;

        ItemMeta meta = item.getItemMeta();
        PersistentDataContainer data = meta.getPersistentDataContainer();
        // Both keys must be present with the stored types, or the item is left to act normally.
        if (!data.has(withdrawKey, PersistentDataType.DOUBLE) || !data.has(withdrawTypeKey, PersistentDataType.STRING)) return;

        // Cancelled so the click's normal action with the item does not happen.
        event.setCancelled(true);

        double amount = data.get(withdrawKey, PersistentDataType.DOUBLE);
        String type = data.get(withdrawTypeKey, PersistentDataType.STRING);

        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("amount", formatter.format(amount));

        // Any type other than "token" is credited as money.
        if ("token".equalsIgnoreCase(type)) {
            plugin.getTokenManager().addTokens(player, (int) amount);
            send(player, "withdraw.claimed-tokens", placeholders);
        } else {
            VaultHook.deposit(player, amount);
            send(player, "withdraw.claimed-money", placeholders);
        }

        // Only one item of the stack is consumed per redemption.
        item.setAmount(item.getAmount() - 1);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument is suggested, and the only suggestion is the withdraw
        // subcommand.
        if (args.length == 1) return Collections.singletonList("withdraw");
        return Collections.emptyList();
    }

    /**
     * Expects exactly two arguments and takes the amount from the second; the first is not
     * checked. Validation and the token debit otherwise match onCommand's token branch.
     */
    public boolean handleTokenWithdraw(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }

        if (args.length != 2) {
            send(player, "withdraw.usage");
            return true;
        }

        double amount;
        try {
            String cleanInput = args[1].replace(",", "").replace("$", "");
            amount = Double.parseDouble(cleanInput);
            if (!Double.isFinite(amount)) throw new NumberFormatException(cleanInput);
        } catch (NumberFormatException e) {
            send(player, "withdraw.invalid-amount");
            return true;
        }

        if (amount <= 0) {
            send(player, "withdraw.amount-zero");
            return true;
        }

        int tokens = plugin.getTokenManager().getTokens(player);
        if (tokens < amount) {
            send(player, "withdraw.not-enough-tokens");
            return true;
        }

        plugin.getTokenManager().removeTokens(player, (int) amount);
        giveWithdrawItem(player, amount, "token");
        return true;
    }
}
