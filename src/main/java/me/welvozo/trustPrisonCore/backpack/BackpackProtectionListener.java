package me.welvozo.trustPrisonCore.backpack;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Backpack protection:
 * - Cannot drop the backpack
 * - Removed on death (not dropped)
 * - Automatically restored on respawn
 * - Message anti-spam on dropping
 */
public class BackpackProtectionListener implements Listener {

    private final TrustPrisonCore plugin;

    /** Last time player tried to drop backpack (for spam protection) */
    private final Map<UUID, Long> lastDropMessageTime = new HashMap<>();

    public BackpackProtectionListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /* ---------------------------------------------------------------------
     *  CANNOT DROP THE BACKPACK
     * --------------------------------------------------------------------- */
    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        // Bypass for OP / permission
        if (player.isOp() || player.hasPermission("trustprison.bypass.antidrop")) return;

        ItemStack item = event.getItemDrop().getItemStack();

        if (BackpackManager.isBackpack(item)) {
            event.setCancelled(true);

            long now = System.currentTimeMillis();
            long lastMsg = lastDropMessageTime.getOrDefault(player.getUniqueId(), 0L);

            if (now - lastMsg >= 3000) {
                player.sendMessage(MessageUtils.get(player, "backpack-protection.cannot-drop"));
                lastDropMessageTime.put(player.getUniqueId(), now);
            }
        }
    }

    /* ---------------------------------------------------------------------
     *  CANNOT LOSE BACKPACK ON DEATH (MUST DISAPPEAR COMPLETELY)
     * --------------------------------------------------------------------- */
    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Remove all backpack items from the drops
        event.getDrops().removeIf(BackpackManager::isBackpack);
    }

    /* ---------------------------------------------------------------------
     *  RESTORE BACKPACK ON RESPAWN
     * --------------------------------------------------------------------- */
    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();

        Bukkit.getScheduler().runTask(plugin, () -> {

            // If the player already has a backpack, stop
            boolean hasBackpack = player.getInventory().contains(Material.PLAYER_HEAD);

            if (!hasBackpack) {
                // Give a new backpack using BackpackManager
                ItemStack backpack = BackpackManager.createBackpackItem(plugin, player);

                if (backpack != null) {
                    player.getInventory().addItem(backpack);
                }
            }
        });
    }
}
