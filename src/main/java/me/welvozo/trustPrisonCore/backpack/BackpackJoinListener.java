/*
 * On each player join, schedules work for the next tick. That work makes sure backpack data exists
 * and hands out a backpack once per player when backpackonjoin is true. It then rebuilds the first
 * backpack item found in the inventory and restarts the autosell timer if the player has autosell.
 * The one-time gift is tracked by a byte flag in the player's persistent data container under the
 * plugin's backpack-given key. Creating the listener also registers it.
 */
package me.welvozo.trustPrisonCore.backpack;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class BackpackJoinListener implements Listener {
    private final TrustPrisonCore plugin;

    public BackpackJoinListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * This matches only player heads whose color-stripped name equals "Backpack (Right-Click)",
     * ignoring case. That is stricter than BackpackManager.isBackpack, which accepts any name
     * containing "backpack".
     */
    private boolean isBackpack(ItemStack item) {
        if (item == null || item.getType() != Material.PLAYER_HEAD) return false;
        if (!item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return false;
        return ChatColor.stripColor(meta.getDisplayName()).equalsIgnoreCase("Backpack (Right-Click)");
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // runTask defers the body to the next server tick, after the join event has been handled.
        plugin.getServer().getScheduler().runTask(plugin, () -> {
            plugin.getBackpackDataManager().ensureBackpackData(player.getUniqueId());

            // Видаємо рюкзак лише якщо backpackonjoin і ще не отримував
            if (plugin.getConfig().getBoolean("backpackonjoin", true) && !player.getPersistentDataContainer().has(plugin.getBackpackGivenKey(), PersistentDataType.BYTE)) {
                // addItem returns the stacks that did not fit. Each one is dropped at the player's
                // location, so a full inventory still yields the backpack.
                player.getInventory().addItem(BackpackManager.createBackpackItem(plugin, player)).values()
                        .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
                player.sendMessage(MessageUtils.get(player, "backpack-join.received-backpack"));
                // The flag is set after giving the item, so later joins skip the gift even if the
                // item has since been lost.
                player.getPersistentDataContainer().set(plugin.getBackpackGivenKey(), PersistentDataType.BYTE, (byte) 1);
            }

            // Замінити наявний рюкзак в інвентарі на оновлений
            for (int i = 0; i < player.getInventory().getSize(); i++) {
                ItemStack item = player.getInventory().getItem(i);
                if (isBackpack(item)) {
                    player.getInventory().setItem(i, BackpackManager.createBackpackItem(plugin, player));
                    break;
                }
            }

            // Перезапустити авто збут
            int autoLevel = plugin.getBackpackDataManager().getEnchantLevel(player.getUniqueId(), "autosell");
            // startBackpackAutoSell cancels any task already stored for this UUID, so rejoining
            // does not stack timers.
            if (autoLevel >= 1) {
                BackpackManager.startBackpackAutoSell(plugin, player);
            }
        });
    }
}
