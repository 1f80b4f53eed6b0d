/*
 * Keeps the tagged pickaxe bound to its player. Drops are cancelled for players without op or the
 * bypass permission, and the pickaxe is stripped from death drops. One tick after respawn, a copy
 * is built from the stored level and block count and given back if the inventory lacks a matching
 * one. A tag check on the item's persistent data decides what counts as the pickaxe.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class PickaxeProtectionListener implements Listener {

    private final TrustPrisonCore plugin;
    /**
     * Per-player time of the last refusal message, in milliseconds, used to throttle the chat
     * reply.
     */
    private final Map<UUID, Long> lastDropMessageTime = new HashMap<>();

    public PickaxeProtectionListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Only the presence of the byte tag matters; its value is not read.
     */
    private boolean isPickaxe(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        return item.getItemMeta().getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE);
    }

    @EventHandler
    public void onDrop(PlayerDropItemEvent event) {
        Player player = event.getPlayer();
        if (player.isOp() || player.hasPermission("trustprison.bypass.antidrop")) return;

        ItemStack item = event.getItemDrop().getItemStack();
        if (isPickaxe(item)) {
            event.setCancelled(true);
            long now = System.currentTimeMillis();
            long lastMsg = lastDropMessageTime.getOrDefault(player.getUniqueId(), 0L);
            // With the 3000 ms window, drop attempts at 0, 1000 and 3500 ms produce messages at 0
            // and 3500 only. A player's first attempt always messages because the default time is
            // 0.
            if (now - lastMsg >= 3000) {
                player.sendMessage(MessageUtils.get(player, "pickaxe-protection.cannot-drop"));
                lastDropMessageTime.put(player.getUniqueId(), now);
            }
        }
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        // Items removed from the death drop list are not spawned on the ground.
        event.getDrops().removeIf(this::isPickaxe);
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Player player = event.getPlayer();
        // Deferred one tick so the inventory is checked after respawn handling has finished.
        Bukkit.getScheduler().runTask(plugin, () -> {
            boolean hasPickaxe = player.getInventory().getContents() != null
                    && player.getInventory().containsAtLeast(plugin.getPickaxeManager().createCustomPickaxe(player.getName(), plugin.getPickaxeLevel(player.getUniqueId()), plugin.getBlocksMined(player.getUniqueId())), 1);

            if (!hasPickaxe) {
                ItemStack newPickaxe = plugin.getPickaxeManager().createCustomPickaxe(
                        player.getName(),
                        plugin.getPickaxeLevel(player.getUniqueId()),
                        plugin.getBlocksMined(player.getUniqueId())
                );
                if (newPickaxe != null) {
                    player.getInventory().addItem(newPickaxe);
                }
            }
        });
    }
}
