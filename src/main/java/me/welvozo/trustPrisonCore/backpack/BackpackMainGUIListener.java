/*
 * Handles clicks in the view whose title equals the raw backpack-main-gui.title message, ignoring
 * case; BackpackMainGUI uses that same title. Every click in that view is cancelled. Items in the
 * top inventory are dispatched by material. Book and chest close the menu and open the enchant or
 * storage view one tick later. Sunflower sells stored blocks, refreshes the backpack item and
 * plays a sound. Filler panes do nothing, and any other item sends an invalid-item message.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class BackpackMainGUIListener implements Listener {
    private final TrustPrisonCore plugin;

    public BackpackMainGUIListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onBackpackMenuClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        Inventory inv = event.getClickedInventory();
        // The clicked inventory is null when the click lands outside the window.
        if (inv == null) return;

        String title = event.getView().getTitle();
        // The titles are compared without stripping colors, so both strings must match including
        // any color codes.
        if (!title.equalsIgnoreCase(MessageUtils.getRaw("backpack-main-gui.title"))) return;

        // The click is cancelled before the slot checks, so items cannot be moved in either
        // inventory while this view is open.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta() || inv != event.getView().getTopInventory()) return;

        Material type = clicked.getType();

        switch (type) {
            case BOOK -> {
                player.closeInventory();
                // The delay of 1 tick lets the close finish before the next inventory opens.
                new BukkitRunnable() {
                    public void run() {
                        BackpackEnchantGUI.openEnchantMenu(plugin, player);
                    }
                }.runTaskLater(plugin, 1L);
            }
            case CHEST -> {
                player.closeInventory();
                new BukkitRunnable() {
                    public void run() {
                        BackpackStorageGUI.openStorageView(plugin, player);
                    }
                }.runTaskLater(plugin, 1L);
            }

            case SUNFLOWER -> {
                player.closeInventory();

                BackpackDataManager data = plugin.getBackpackDataManager();
                Map<Material, Integer> blocks = data.getStoredBlocks(player.getUniqueId());
                // The enchant level, floored at 1, is used directly as the multiplier. Level 0
                // sells at x1, and level 2 sells at x2.
                int multiplier = Math.max(1, data.getEnchantLevel(player.getUniqueId(), "sell-multiplier"));

                Map<Material, Integer> sold = plugin.getAutoSellCommand().sellBackpackBlocks(player, blocks, multiplier);
                if (!sold.isEmpty()) {
                    data.removeStoredBlocks(player.getUniqueId(), sold);
                    // Rebuilds the first backpack item in the inventory so its lore shows the
                    // reduced storage.
                    BackpackManager.updatePlayerBackpackItem(plugin, player);
                }
                // The sound plays whether or not anything was sold.
                player.playSound(player.getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1.2f);
            }
            // Filler clicks are matched explicitly so they do not fall through to the invalid-item
            // message.
            case RED_STAINED_GLASS_PANE -> { }
            default -> player.sendMessage(MessageUtils.get(player, "backpack-main-gui-listener.invalid-menu-item"));
        }
    }
}
