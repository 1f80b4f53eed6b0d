/*
 * Keeps backpack items, as judged by BackpackManager.isBackpack, from their normal use. A
 * right-click with one, in air or on a block, is cancelled and opens the backpack main menu
 * instead, and placing one is cancelled. The constructor registers the listener with the plugin
 * manager, so creating it is enough to start receiving events.
 */
package me.welvozo.trustPrisonCore.backpack;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class BackpackListener implements Listener {
    private final TrustPrisonCore plugin;

    public BackpackListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onRightClick(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!BackpackManager.isBackpack(event.getItem())) return;
        event.setCancelled(true);
        BackpackMainGUI.openMainBackpackMenu(plugin, event.getPlayer());
    }

    // The backpack head is never placed as a block
    @EventHandler
    public void onPlace(BlockPlaceEvent event) {
        if (BackpackManager.isBackpack(event.getItemInHand())) event.setCancelled(true);
    }
}
