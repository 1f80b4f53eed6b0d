/*
 * Deposits gang value items into a gang's stored total when a player places one as a block or
 * right-clicks the air with one. Both handlers follow the same path: resolve the item's value id,
 * find the gang at the block or at the player, take one item (or every counted item when sneaking)
 * from the inventory, and add that count to the gang's entry in the data config. They then
 * recompute the gang value, save the data file, and message the player. The placed-block methods
 * return empty defaults and change nothing.
 */
package me.welvozo.trustPrisonCore.gangs.value;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Handles GANG HOME VALUE deposits only.
 */
public class ValueBlockManager implements Listener {

    /**
     * Supplies the gang settings, the data config, the gang manager and the data-file save used by
     * every deposit.
     */
    private final TrustPrisonCore plugin;

    public ValueBlockManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    /** Handles deposit logic when a player places a value item on the ground. */
    public void onBlockPlace(BlockPlaceEvent event) {
        ItemStack hand = event.getItemInHand();
        // A null id means the item is not recognised as a value item; the display-name fallback
        // below gets one more chance to match it.
        String heldId = ValueUtil.getValueId(hand);
        Player player = event.getPlayer();

        // Fallback to display name matching when no value id is found on the item
        if (heldId == null && hand != null && hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()) {
            // Colours are stripped and spaces trimmed on both sides before a case-insensitive
            // compare. For example, config Name "&6Gold Bar" becomes "Gold Bar" and matches a held
            // "§6Gold Bar". When Name is missing, the section key itself is compared.
            String display = ChatColor.stripColor(hand.getItemMeta().getDisplayName()).trim();
            ConfigurationSection itemsSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items");
            if (itemsSec != null) {
                for (String key : itemsSec.getKeys(false)) {
                    ConfigurationSection sec = itemsSec.getConfigurationSection(key);
                    if (sec == null) continue;
                    String name = sec.getString("Name", key);
                    name = ChatColor.stripColor(name.replace("&", "§")).trim();
                    if (name.equalsIgnoreCase(display)) {
                        heldId = key;
                        break;
                    }
                }
            }
        }

        // Ordinary blocks leave here untouched, so normal building is unaffected.
        if (heldId == null) return;

        // Cancelling keeps the value item from becoming a real block; it leaves the inventory
        // through removeValue instead.
        event.setCancelled(true);

        Block block = event.getBlockPlaced();
        // The gang is looked up by the placed block's location, not by where the player stands.
        Gang gang = getGangForLocation(block);
        if (gang == null) {
            player.sendMessage(MessageUtils.get(player, "gang.value.invalid"));
            return;
        }

        // A sneaking player deposits everything ValueUtil.countValue finds for this id; otherwise
        // exactly one item is deposited.
        int amountToAdd = player.isSneaking() ? ValueUtil.countValue(player, heldId) : 1;
        // This can only be zero or less on the sneaking path, when countValue finds nothing.
        if (amountToAdd <= 0) {
            player.sendMessage("§cYou don't have any of that item to add.");
            return;
        }
        ValueUtil.removeValue(player, heldId, amountToAdd);

        String gangKey = plugin.getGangManager().getGangKey(gang);
        // Each id has its own counter under the gang, e.g. gangs.<gangKey>.value_items.<heldId>.
        String base = "gangs." + gangKey + ".value_items." + heldId;
        int prev = plugin.getDataConfig().getInt(base, 0);
        // Example: a stored count of 5 plus a sneaking deposit of 12 gives 17, which is shown as
        // {new_stack}.
        int updated = prev + amountToAdd;
        plugin.getDataConfig().set(base, updated);

        // Recompute the gang's total value
        plugin.getGangManager().recomputeGangValue(gang);
        // The new count is set before the recompute so the gang value includes this deposit, and
        // the save follows so the change is written to disk.
        plugin.saveDataFile();

        String displayName = heldId;
        // The shown name comes first from the shop entry's Name with & codes translated, then from
        // the item's own display name, and finally falls back to the raw id.
        ConfigurationSection shopSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items." + heldId);
        if (shopSec != null) {
            String name = shopSec.getString("Name");
            if (name != null && !name.isBlank()) displayName = ChatColor.translateAlternateColorCodes('&', name);
        } else if (hand != null && hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()) {
            displayName = hand.getItemMeta().getDisplayName();
        }

        // A single deposit uses the gang.value.add message; bulk deposits use gang.value.add-all,
        // which also fills {amount}.
        if (amountToAdd == 1) {
            player.sendMessage(MessageUtils.get(player, "gang.value.add")
                    .replace("{item}", displayName)
                    .replace("{new_stack}", String.valueOf(updated)));
        } else {
            player.sendMessage(MessageUtils.get(player, "gang.value.add-all")
                    .replace("{item}", displayName)
                    .replace("{amount}", String.valueOf(amountToAdd))
                    .replace("{new_stack}", String.valueOf(updated)));
        }
    }

    /** Handles Players deposit Value Items when placing on Air (air clicks arrive cancelled, so cancelled events are taken). */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onPlayerInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        ItemStack hand = event.getItem();
        // Unlike onBlockPlace, this handler has no display-name fallback; only items with a
        // ValueUtil id are deposited.
        String heldId = me.welvozo.trustPrisonCore.gangs.utils.ValueUtil.getValueId(hand);
        Player player = event.getPlayer();
        if (heldId == null) return;
        // A right-click on a block that places the item also fires a BlockPlaceEvent, so returning
        // here keeps one click from being deposited by both handlers.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK) {
            // Handled by onBlockPlace
            return;
        }
        // With no placed block, the gang is found from the player's own location.
        Gang gang = plugin.getGangManager().getGangByLocation(player.getLocation());
        if (gang == null) {
            player.sendMessage(MessageUtils.get(player, "gang.value.invalid"));
            return;
        }
        int amountToAdd = player.isSneaking() ? me.welvozo.trustPrisonCore.gangs.utils.ValueUtil.countValue(player, heldId) : 1;
        if (amountToAdd <= 0) {
            player.sendMessage("§cYou don't have any of that item to add.");
            return;
        }
        me.welvozo.trustPrisonCore.gangs.utils.ValueUtil.removeValue(player, heldId, amountToAdd);
        String gangKey = plugin.getGangManager().getGangKey(gang);
        String base = "gangs." + gangKey + ".value_items." + heldId;
        int prev = plugin.getDataConfig().getInt(base, 0);
        int updated = prev + amountToAdd;
        plugin.getDataConfig().set(base, updated);
        plugin.getGangManager().recomputeGangValue(gang);
        plugin.saveDataFile();
        String displayName = heldId;
        org.bukkit.configuration.ConfigurationSection shopSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items." + heldId);
        if (shopSec != null) {
            String name = shopSec.getString("Name");
            if (name != null && !name.isBlank()) displayName = org.bukkit.ChatColor.translateAlternateColorCodes('&', name);
        } else if (hand != null && hand.hasItemMeta() && hand.getItemMeta().hasDisplayName()) {
            displayName = hand.getItemMeta().getDisplayName();
        }
        if (amountToAdd == 1) {
            player.sendMessage(me.welvozo.trustPrisonCore.utils.MessageUtils.get(player, "gang.value.add").replace("{item}", displayName).replace("{new_stack}", String.valueOf(updated)));
        } else {
            player.sendMessage(me.welvozo.trustPrisonCore.utils.MessageUtils.get(player, "gang.value.add-all").replace("{item}", displayName).replace("{amount}", String.valueOf(amountToAdd)).replace("{new_stack}", String.valueOf(updated)));
        }
    }

    /** Finds the gang whose claim covers the given block location. */
    public Gang getGangForLocation(Block block) {
        // A null block resolves to no gang, which callers treat as an invalid location.
        if (block == null) return null;
        return plugin.getGangManager().getGangByLocation(block.getLocation());
    }

    /** Getter for value config by ID; defaults to 1 */
    public int getValuePerItem(String heldId) {
        // Reads Value first, then Amount, and falls back to 1. For example, a section holding only
        // Amount: 4 returns 4, and a missing section returns 1. Any exception while reading also
        // returns 1.
        try {
            Integer v = null;
            ConfigurationSection sec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items." + heldId);
            if (sec != null) {
                if (sec.isSet("Value")) v = sec.getInt("Value");
                else if (sec.isSet("Amount")) v = sec.getInt("Amount");
            }
            return v != null ? v : 1;
        } catch (Exception e) {
            return 1;
        }
    }

    // ================= Placed value blocks no-op methods =================
    public String getBlockValueId(Block block) { return null; }
    /**
     * These return a null id or a zero stack size and store nothing, so deposits never leave a
     * tracked block behind.
     */
    public int getStackSize(Block block) { return 0; }
    public void setStackSize(Block block, int amount) { /* no-op */ }
    public void updateHologram(Block block, int newSize) { /* no-op */ }
    public void removeStack(Block block) { /* no-op */ }
    public void clearBlockValueId(Block block) { /* no-op */ }
    public void removeHologram(Block block) { /* no-op */ }
}
