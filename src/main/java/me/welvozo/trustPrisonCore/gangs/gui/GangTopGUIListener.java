/*
 * Handles clicks in the gang top menu (holder id "gang-top:<page>"): every click is cancelled,
 * 48 and 50 open the previous and next page (GangTopGUI keeps the page in range) and 49 closes.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.utils.GUIHolder;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GangTopGUIListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangTopGUIListener(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;
        if (!holder.getId().startsWith("gang-top:")) return;

        event.setCancelled(true);
        int page = Integer.parseInt(holder.getId().substring("gang-top:".length()));

        switch (event.getRawSlot()) {
            case 48 -> new GangTopGUI(plugin, gangManager).openTopGUI(player, page - 1);
            case 49 -> player.closeInventory();
            case 50 -> new GangTopGUI(plugin, gangManager).openTopGUI(player, page + 1);
            default -> {
            }
        }
    }
}
