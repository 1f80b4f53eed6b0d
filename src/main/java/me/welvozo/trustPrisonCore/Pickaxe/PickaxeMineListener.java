/*
 * Counts blocks broken with the plugin's tagged pickaxe inside a mine, levels the pickaxe up and
 * refreshes its lore. A break event passes through guards: the held item must carry the given-key
 * byte tag, and the block must lie in a named mine. Custom enchants then report extra blocks, and
 * the total goes into the plugin's per-player counter. At most one level is gained per event.
 * Finally the lore is rewritten, the tag is re-applied and block rewards are checked across the
 * old-to-new range.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PickaxeMineListener implements Listener {

    private final TrustPrisonCore plugin;

    public PickaxeMineListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * MONITOR with ignoreCancelled means this runs after the other handlers and skips any break
     * they cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item == null || !item.hasItemMeta()) return;
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return;

        if (!meta.getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) {
            return;
        }

        Block block = event.getBlock();
        String mineName = plugin.getMineUtils().getMineName(block.getLocation());
        if (mineName == null) return;

        // --- Apply custom enchants; returns the extra blocks they mined ---
        int extraBlocks = plugin.getCustomEnchants().handleEnchantments(player, item, block);
        // The broken block itself counts as one, so two enchant-mined blocks add three to the
        // total.
        int totalToCountTowardXP = 1 + extraBlocks;

        int oldTotal = plugin.getBlocksMined(uuid);
        int newTotal = oldTotal + totalToCountTowardXP;
        plugin.setBlocksMined(uuid, newTotal);

        int currentLevel = plugin.getPickaxeLevel(uuid);
        int xpNeeded = plugin.getBlocksNeededForLevel(currentLevel + 1);

        // Only the next level's requirement is checked, so a break that passes several thresholds
        // still raises the level by one. A requirement of zero or less never levels up.
        if (xpNeeded > 0 && newTotal >= xpNeeded) {
            currentLevel++;
            plugin.setPickaxeLevel(uuid, currentLevel);

            String levelUpMsg = plugin.getMessages().getString(
                    "pickaxe.level_up",
                    "&aYour pickaxe has leveled up to level &b{level}&a!"
            );
            player.sendMessage(ChatColor.translateAlternateColorCodes('&',
                    levelUpMsg.replace("{level}", String.valueOf(currentLevel))));
        }

        plugin.getPickaxeManager().updatePickaxeLore(item, player.getName(), currentLevel, newTotal);
        // The meta is fetched again because updatePickaxeLore rewrote the item; setting the tag on
        // this fresh copy keeps the pickaxe recognised by the guard above.
        meta = item.getItemMeta();
        if (meta != null) {
            meta.getPersistentDataContainer().set(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE, (byte) 1);
            item.setItemMeta(meta);
        }

        // Passing both totals lets the reward check see which thresholds fall between them.
        plugin.getPickaxeBlockRewardListener().checkRewards(player, oldTotal, newTotal);
    }
}
