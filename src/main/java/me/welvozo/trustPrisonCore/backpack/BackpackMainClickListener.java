/*
 * Handles clicks in any inventory view whose color-stripped title is "Backpack Menu". Every click
 * in such a view is cancelled. For items in the top inventory, the click closes the menu and
 * dispatches by material: book opens the enchant menu, chest opens the storage view, and sunflower
 * sells the stored blocks at once. Creating the listener also registers it.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class BackpackMainClickListener implements Listener {
    private final TrustPrisonCore plugin;

    public BackpackMainClickListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onMenuClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = ChatColor.stripColor(event.getView().getTitle());
        if (!title.equalsIgnoreCase("Backpack Menu")) return;
        // The click is cancelled before the item checks, so clicks in the player's own inventory
        // are also blocked while this menu is open.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        // Empty slots, items without meta and clicks in the bottom inventory stop here after being
        // cancelled.
        if (clicked == null || !clicked.hasItemMeta() || event.getClickedInventory() != event.getView().getTopInventory()) return;
        Material type = clicked.getType();

        // The menu closes for every item that passes the checks, including filler panes and the
        // sunflower.
        player.closeInventory(); // Завжди закриваємо перед відкриттям нового інвентаря

        switch (type) {
            case BOOK -> {
                plugin.getBackpackDataManager().ensureBackpackData(player.getUniqueId());
                // The enchant menu opens on the next tick, so it opens after the close done inside
                // this click event.
                Bukkit.getScheduler().runTask(plugin, () -> BackpackEnchantGUI.openEnchantMenu(plugin, player)); // відкриваємо після закриття
            }
            case CHEST -> Bukkit.getScheduler().runTask(plugin, () -> BackpackStorageGUI.openStorageView(plugin, player));
            case SUNFLOWER -> {
                Map<org.bukkit.Material, Integer> backpackMap = plugin.getBackpackDataManager().getStoredBlocks(player.getUniqueId());
                // The enchant level itself, floored at 1, is passed as the multiplier. Level 0 or
                // 1 gives 1, and level 3 gives 3.
                int sellMultiplier = Math.max(1, plugin.getBackpackDataManager().getEnchantLevel(player.getUniqueId(), "sell-multiplier"));
                Map<Material, Integer> sold = plugin.getAutoSellCommand().sellBackpackBlocks(player, backpackMap, sellMultiplier);
                // Only the amounts reported as sold are removed from storage.
                if (!sold.isEmpty()) {
                    plugin.getBackpackDataManager().removeStoredBlocks(player.getUniqueId(), sold);
                    player.sendMessage(MessageUtils.get(player, "backpack-main.sell-success"));
                } else {
                    player.sendMessage(MessageUtils.get(player, "backpack-main.sell-nothing"));
                }
            }
        }
    }
}
