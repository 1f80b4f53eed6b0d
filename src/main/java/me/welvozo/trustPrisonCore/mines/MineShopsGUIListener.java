/*
 * Handles clicks in the Mine Shops menu (title "Mine Shops (Page p/m)", no holder): a mine opens
 * its price menu through MinesShop, PAPER turns the page and the BARRIER closes. Clicks in the
 * player's own inventory below are cancelled and ignored. Nothing else registers it, so it
 * registers itself.
 */
package me.welvozo.trustPrisonCore.mines;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class MineShopsGUIListener implements Listener {

    private final TrustPrisonCore plugin;

    public MineShopsGUIListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (e.getInventory().getHolder() != null) return;
        String title = e.getView().getTitle();
        if (title == null) return;
        String stripped = ChatColor.stripColor(title);
        if (!stripped.startsWith("Mine Shops (Page ")) return;

        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        if (e.getRawSlot() >= e.getView().getTopInventory().getSize()) return;
        String itemName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

        switch (clicked.getType()) {
            case PAPER -> {
                int page = Integer.parseInt(stripped.substring(17, stripped.indexOf('/')));
                MineShopsGUI.open(plugin, player, itemName.equals("Previous") ? page - 1 : page + 1);
            }
            case BARRIER -> player.closeInventory();
            default -> {
                player.closeInventory();
                plugin.getMinesShop().openShopGUI(player, itemName);
            }
        }
    }
}
