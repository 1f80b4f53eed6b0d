/*
 * Routes each block a player breaks into a per-player backpack store instead of letting it drop,
 * as a Bukkit listener that registers itself when constructed. Breaks of tagged value blocks, and
 * breaks by players without a backpack item, are left alone. When the store is full, the block
 * goes to the inventory instead. After each addition the backpack item is refreshed, and with the
 * autosell enchant a store that has just become full is sold off and the sold amounts are removed.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.TileState;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class BackpackMineListener implements Listener {

    private final TrustPrisonCore plugin;

    public BackpackMineListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Runs at MONITOR and skips cancelled events, so a break cancelled by any other handler never
     * reaches the backpack.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        // 0. Already cancelled → do nothing
        if (event.isCancelled()) return;

        Player player = event.getPlayer();
        Block block = event.getBlock();
        UUID uuid = player.getUniqueId();

        // 1. Ignore tagged value blocks
        BlockState bs = block.getState();
        // Only tile-entity blocks carry a persistent data container, so plain blocks are never
        // treated as value blocks; the key's namespace comes from this plugin.
        if (bs instanceof TileState tile) {
            NamespacedKey valueKey = new NamespacedKey(plugin, "value_block_id");
            if (tile.getPersistentDataContainer().has(valueKey, PersistentDataType.STRING)) {
                return; // value block → not collected by the backpack
            }
        }

        // 2. No backpack item? nothing to do
        if (!BackpackManager.hasBackpackItem(player)) return;

        // 3. Invalid or air block → ignore
        if (block == null || block.getType() == Material.AIR) return;

        // 4. Cancel natural drop
        event.setDropItems(false);

        // Natural drops are already off at this point, so each break yields one item of the
        // block's own type, stored or handed over, whatever the block would normally drop.
        BackpackDataManager data = plugin.getBackpackDataManager();

        // Full → item to inventory
        if (data.isBackpackFull(uuid)) {
            // Anything that does not fit in the inventory is dropped at the broken block, so the
            // block is not lost when both the backpack and the inventory are full.
            player.getInventory().addItem(new ItemStack(block.getType(), 1)).values()
                    .forEach(left -> block.getWorld().dropItemNaturally(block.getLocation(), left));
            player.sendMessage(MessageUtils.get(player, "backpack-mine-listener.backpack-full"));
            return;
        }

        // Add to backpack
        data.addStoredBlock(uuid, block.getType(), 1);

        // Refresh backpack item
        BackpackManager.updatePlayerBackpackItem(plugin, player);

        // 5. Auto-sell
        if (data.getEnchantLevel(uuid, "autosell") >= 1 && data.isBackpackFull(uuid)) {

            // Read after the addition above, so the block just mined is among what gets sold.
            Map<Material, Integer> updatedContents = data.getStoredBlocks(uuid);

            // A missing or level-0 multiplier enchant still gives 1; level 3 gives 3.
            int multiplier = Math.max(
                    1,
                    data.getEnchantLevel(uuid, "sell-multiplier")
            );

            Map<Material, Integer> sold =
                    plugin.getAutoSellCommand().sellBackpackBlocks(player, updatedContents, multiplier);

            // Only the amounts reported as sold are removed, so anything the sell call left out
            // stays stored, and the item is refreshed a second time only when something changed.
            if (!sold.isEmpty()) {
                data.removeStoredBlocks(uuid, sold);
                BackpackManager.updatePlayerBackpackItem(plugin, player);
            }
        }
    }
}
