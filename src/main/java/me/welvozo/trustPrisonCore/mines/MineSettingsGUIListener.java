/*
 * Routes clicks in the paged Mine Settings menus. Paper items page backward or forward using the
 * page number parsed from the title, a barrier closes the menu, and any other named item opens the
 * per-mine settings menu for the mine with that name. Every click in a matching menu is cancelled,
 * so items cannot be taken out.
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

/**
 * Handles clicks in the Mine Settings GUI menus.
 */
public class MineSettingsGUIListener implements Listener {

    private final TrustPrisonCore plugin;

    public MineSettingsGUIListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    
    @EventHandler
    /**
     * Handles click events for the Mine Settings GUI.
     */
public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        String title = e.getView().getTitle();
        if (title == null) return;
        String stripped = ChatColor.stripColor(title);
        // A prefix match covers every page title, such as "Mine Settings (Page 2/5)".
        if (!stripped.startsWith("Mine Settings")) return;

        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;
        String itemName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());

        switch (clicked.getType()) {
            case PAPER -> {
                // Navigation
                int currentPage = getPage(stripped);
                // Paper whose name contains neither "Previous" nor "Next" does nothing.
                if (itemName.contains("Previous")) {
                    MineSettingsGUI.open(plugin, player, currentPage - 1);
                } else if (itemName.contains("Next")) {
                    MineSettingsGUI.open(plugin, player, currentPage + 1);
                }
            }
            case BARRIER -> {
                player.closeInventory();
            }
            default -> {
                // Mine selection: name of the mine clicked
                if (itemName != null && !itemName.isEmpty()) {
                    player.closeInventory();
                    // The stripped display name is passed as the mine name, so mine items must be
                    // named exactly after their mine.
                    MineSettingsPerMineGUI.open(plugin, player, itemName);
                }
            }
        }
    }

    private int getPage(String title) {
        try {
            // Example: "Mine Settings (Page 3/7)" yields "3/7" between "(Page " and ")", and the
            // split keeps "3". A title without these markers throws and falls through to page 1.
            String inside = title.substring(title.indexOf("(Page ") + 6, title.indexOf(")"));
            return Integer.parseInt(inside.split("/")[0]);
        } catch (Exception ignored) {}
        return 1;
    }
}
