/*
 * Turns clicks in the backpack enchant menu into paid upgrades. A click on the hopper, chest or
 * experience bottle in the menu's top inventory picks the autosell, capacity or sell-multiplier
 * enchant. A normal click buys one level, while a drop click buys as many levels in a row as the
 * player can afford, up to the configured maximum. Each level is paid for separately, in tokens
 * through TokenManager or money through VaultHook depending on backpackenchants.currency. Only
 * then is the new level stored through BackpackDataManager. Afterwards the menu is reopened and
 * the backpack item in the inventory is rebuilt.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.HashMap;
import java.util.Map;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TokenSystem.TokenManager;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BackpackEnchantClickListener implements Listener {
    private final TrustPrisonCore plugin;

    public BackpackEnchantClickListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // The listener registers itself on construction, so a second instance would handle every
        // click twice.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onEnchantClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory inv = event.getClickedInventory();
        // The menu is recognised by its view title containing Backpack Enchants; every click in
        // that view, including in the player's own inventory, is cancelled so no item can be
        // moved.
        if (inv == null || !event.getView().getTitle().contains("Backpack Enchants")) return;
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        // Only items in the top inventory act as buttons, compared by identity with the view's top
        // inventory.
        if (clicked == null || !clicked.hasItemMeta() || inv != event.getView().getTopInventory()) return;

        String enchant = switch (clicked.getType()) {
            case HOPPER -> "autosell";
            case CHEST -> "capacity";
            case EXPERIENCE_BOTTLE -> "sell-multiplier";
            default -> null;
        };

        // Any other material isn't an upgrade button, and handling stops.
        if (enchant == null) return;

        FileConfiguration config = plugin.getConfig();
        BackpackDataManager data = plugin.getBackpackDataManager();
        TokenManager tokens = plugin.getTokenManager();

        int current = data.getEnchantLevel(player.getUniqueId(), enchant);
        // A missing max-level reads as 0, so no level can be bought.
        int max = config.getInt("backpackenchants." + enchant + ".max-level");

        // Drop and control-drop clicks, or the drop-all action, switch to buying every affordable
        // level.
        boolean upgradeAll = event.getClick() == ClickType.DROP
                || event.getClick() == ClickType.CONTROL_DROP
                || event.getAction() == InventoryAction.DROP_ALL_SLOT;

        // Any currency value other than money, in any case, means tokens.
        String currency = config.getString("backpackenchants.currency", "tokens");
        int upgrades = 0;
        int totalCost = 0;

        for (int i = current + 1; i <= max; i++) {
            int cost = config.getInt("backpackenchants." + enchant + ".cost-per-level." + i, -1);
            // A level with no positive cost entry stops the loop, even below max-level.
            if (cost <= 0) break;

            boolean canAfford = currency.equalsIgnoreCase("money")
                    ? VaultHook.getBalance(player) >= cost
                    : tokens.getTokens(player) >= cost;

            // Levels already paid for stay bought. Example: current 2, max 5, costs 100, 200 and
            // 400, balance 350 with upgrade-all: level 3 leaves 250, level 4 leaves 50, level 5
            // fails, so upgrades is 2, the new level is 4 and the total cost is 300.
            if (!canAfford) break;

            if (currency.equalsIgnoreCase("money")) {
                VaultHook.withdraw(player, cost);
            } else {
                tokens.removeTokens(player, cost);
            }

            totalCost += cost;
            upgrades++;
            // A normal click stops after one level.
            if (!upgradeAll) break;
        }

        // Being at max, having a missing cost and lacking funds all give the same cannot-afford
        // reply.
        if (upgrades == 0) {
            player.sendMessage(MessageUtils.get(player, "backpack-enchant.cannot-afford"));
            player.playSound(player.getLocation(), Sound.ENTITY_VILLAGER_NO, 1.0f, 1.0f);
            return;
        }

        int newLevel = current + upgrades;
        // setEnchantLevel saves the data file and refreshes the item of an online player itself.
        data.setEnchantLevel(player.getUniqueId(), enchant, newLevel);

        // Auto-sell starts only when the level rises from 0 to at least 1, so later autosell
        // upgrades don't call startBackpackAutoSell again.
        if (enchant.equals("autosell") && current < 1 && newLevel >= 1) {
            BackpackManager.startBackpackAutoSell(plugin, player);
        }

        // Money shows $, and tokens show a fixed symbol character.
        String currencySymbol = currency.equalsIgnoreCase("money") ? "$" : "\u26c1";

        Map<String, String> placeholders = new HashMap<>();
        // Hyphens become spaces for display, e.g. sell-multiplier shows as sell multiplier.
        placeholders.put("enchant", enchant.replace("-", " "));
        placeholders.put("level", String.valueOf(newLevel));
        placeholders.put("currency", currencySymbol);
        placeholders.put("cost", String.valueOf(totalCost));

        player.sendMessage(MessageUtils.get(player, "backpack-enchant.upgrade-success", placeholders));
        player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1.0f, 1.8f);

        // Reopening the menu redraws it with the new levels.
        BackpackEnchantGUI.openEnchantMenu(plugin, player);
        updateBackpackItem(plugin, player);
    }

    /**
     * Replaces only the first player head whose stripped display name contains backpack in any
     * case, the same rule the give command uses, with a freshly built item.
     */
    private void updateBackpackItem(TrustPrisonCore plugin, Player player) {
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (item == null || item.getType() != Material.PLAYER_HEAD || !item.hasItemMeta()) continue;

            String name = ChatColor.stripColor(item.getItemMeta().getDisplayName());
            if (name != null && name.toLowerCase().contains("backpack")) {
                player.getInventory().setItem(i, BackpackManager.createBackpackItem(plugin, player));
                break;
            }
        }
    }
}
