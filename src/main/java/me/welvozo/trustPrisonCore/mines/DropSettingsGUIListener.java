/*
 * Handles clicks in the "Drop Settings" menu, where clicking the Pouch Drops dye flips the global
 * pouch-drops flag in the mines config. After the flip, the file is saved and reloaded, the player
 * is told the new state, and the open menu is rebuilt to match. The listener registers itself in
 * its constructor.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.IOException;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles clicks for the Drop Settings menu.
 */
public class DropSettingsGUIListener implements Listener {

    private final TrustPrisonCore plugin;

    public DropSettingsGUIListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // Creating the listener is enough to start receiving clicks; no separate registration step
        // is needed.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    
    @EventHandler
    /**
     * Toggles drop settings (e.g., Pouch Drops) when clicked.
     */
public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player player)) return;
        // Only inventories without a holder are considered; the title check below then picks out
        // this menu.
        if (e.getInventory().getHolder() != null) return; // only handle our virtual GUI
        String title = e.getView().getTitle();
        if (title == null) return;
        if (!ChatColor.stripColor(title).equalsIgnoreCase("Drop Settings")) return;

        // The click is cancelled before the item checks, so nothing can be moved in this menu,
        // even from empty or non-dye slots.
        e.setCancelled(true);
        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || !clicked.hasItemMeta()) return;

        // Only toggle on dyes
        if (clicked.getType() != Material.LIME_DYE && clicked.getType() != Material.GRAY_DYE) return;
        String itemName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
        if (!itemName.equalsIgnoreCase("Pouch Drops")) return;

        String path = "mines.Global.pouch-drops-enabled";
        // A missing path reads as false, so the first click on a fresh config turns pouch drops
        // on.
        boolean enabled = plugin.getMinesConfig().getBoolean(path, false);
        plugin.getMinesConfig().set(path, !enabled);
        try {
            // Save to disk and reload memory
            plugin.getMinesConfig().save(plugin.getMinesFile());
            // The config is reloaded after the save so the rest of the plugin reads the toggled
            // value.
            plugin.reloadMinesConfig();
            player.sendMessage(!enabled
                    ? ChatColor.GREEN + "Pouch Drops globally enabled!"
                    : ChatColor.RED + "Pouch Drops globally disabled!");
        } catch (IOException ex) {
            player.sendMessage(ChatColor.RED + "Failed to save Drop Settings!");
            ex.printStackTrace();
        }

        // Refresh this GUI to reflect new state
        DropSettingsGUI.reloadGUI(plugin, e.getInventory());
        // Resends the inventory contents to the client after the cancelled click and the rebuild.
        player.updateInventory();
    }
}
