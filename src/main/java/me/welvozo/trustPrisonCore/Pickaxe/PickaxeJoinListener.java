/*
 * Gives each player a custom pickaxe once and refreshes their pickaxe on every join, with the work
 * run one tick after the join event. Without a byte flag under the plugin's pickaxe-given key in
 * the player's persistent data, a pickaxe is built from the player's name, stored level and
 * mined-block count. It is then added to the inventory and announced, and the flag is set.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class PickaxeJoinListener implements Listener {
    private final TrustPrisonCore plugin;
    private final PickaxeManager pickaxeManager;

    public PickaxeJoinListener(TrustPrisonCore plugin, PickaxeManager pickaxeManager) {
        this.plugin = plugin;
        this.pickaxeManager = pickaxeManager;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            // Give the pickaxe once per player (flag kept in the player's persistent data)
            if (!player.getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) {
                ItemStack pickaxe = pickaxeManager.createCustomPickaxe(player.getName(),
                        plugin.getPickaxeLevel(player.getUniqueId()), plugin.getBlocksMined(player.getUniqueId()));
                // A null pickaxe gives nothing and leaves the flag unset, so the give is tried
                // again on the next join.
                if (pickaxe != null) {
                    player.getInventory().addItem(pickaxe);
                    player.sendMessage(MessageUtils.get(player, "pickaxe.give_success_receiver"));
                    player.getPersistentDataContainer().set(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE, (byte) 1);
                }
            }
            pickaxeManager.refreshPlayerPickaxe(player);
        }, 1L);
    }
}
