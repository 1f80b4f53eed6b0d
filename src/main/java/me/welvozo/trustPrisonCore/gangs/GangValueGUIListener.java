/*
 * Handles clicks in the gang value menu built by GangValueGUI, turning stored value counts back
 * into real items. A click finds the gang from the "gang_value_key" player metadata. It finds the
 * value id from the item's "#ID:" lore line or, failing that, from its display name. It then gives
 * the items to the player, lowers or deletes the stored count in the data config and recomputes
 * the gang's value. Finally it saves the file, sends a message and reopens the menu so the counts
 * shown stay current.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GangValueGUIListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;
    private final GangValueGUI gui;

    public GangValueGUIListener(TrustPrisonCore plugin, GangManager gangManager, GangValueGUI gui) {
        this.plugin = plugin;
        this.gangManager = gangManager;
        this.gui = gui;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player)) return;
        Player player = (Player) event.getWhoClicked();

        // Only inventories whose GUIHolder id is "gang-value" are handled; all others pass through
        // untouched.
        if (!(event.getInventory().getHolder() instanceof GUIHolder)) return;
        GUIHolder holder = (GUIHolder) event.getInventory().getHolder();
        if (!"gang-value".equals(holder.getId())) return;

        // The event is cancelled before the slot checks, so while the menu is open no click moves
        // items, including clicks in the player's own inventory.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;
        // clicks in the player's own inventory are not menu clicks
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) return;

        // determine gang context stored on player metadata
        if (!player.hasMetadata("gang_value_key")) {
            player.closeInventory();
            player.sendMessage("§cGang context lost. Re-open the value GUI.");
            return;
        }
        // Only the first metadata value is read, and GangValueGUI sets it each time the menu
        // opens.
        String gangKey = player.getMetadata("gang_value_key").get(0).asString();

        // attempt to read the hidden value id from the item's lore (stored by GUI as #ID:<valueId>)
        String valueId = extractIdFromLore(clicked);
        if (valueId == null) {
            // fallback: try to find by matching display name to configured names
            valueId = findValueIdForItem(clicked);
        }
        if (valueId == null) { player.sendMessage("§cUnable to determine value item."); return; }

        String base = "gangs." + gangKey + ".value_items." + valueId;
        int stored = plugin.getDataConfig().getInt(base, 0);
        if (stored <= 0) { player.sendMessage("§cNo stored items of that type."); return; }

        // Right clicks, shifted or not, take the whole stack, and any other click takes one. With
        // 5 stored, a right click removes 5 and a left click leaves 4.
        int removeAmount = event.isRightClick() ? stored : 1;
        if (removeAmount <= 0) return;

        // create the actual item and give it to the player (with metadata)
        ItemStack give = ValueUtil.createValueItemFromId(plugin, valueId);
        if (give == null) return;
        // ensure value metadata with the per-item amount
        int per = ValueUtil.getValueAmount(give);
        give = ValueUtil.ensureValueMeta(give, valueId, per);
        // amount of items to give equals removeAmount
        give.setAmount(removeAmount);
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(give);
        // Items that do not fit in the inventory are dropped at the player's feet.
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(it -> player.getWorld().dropItemNaturally(player.getLocation(), it));
        }

        // update stored count
        int remaining = stored - removeAmount;
        if (remaining <= 0) {
            // Setting the path to null deletes the key, so an emptied id leaves the section and
            // disappears from the menu on refresh.
            plugin.getDataConfig().set(base, null);
        } else {
            plugin.getDataConfig().set(base, remaining);
        }

        // Recompute gang value to reflect removed items
        Gang gang = plugin.getGangManager().getGangByName(gangKey);
        if (gang != null) {
            plugin.getGangManager().recomputeGangValue(gang);
        }

        plugin.saveDataFile();

        // Send confirmation messages to player
        String displayName = ValueUtil.getConfiguredNameForId(plugin, valueId);
        // The name falls back from the configured name to the clicked item's display name, and
        // finally to the raw id.
        if (displayName == null || displayName.isBlank()) displayName = clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName() ? clicked.getItemMeta().getDisplayName() : valueId;

        if (removeAmount == 1) {
            player.sendMessage(MessageUtils.get(player, "gang.value.break-one")
                    .replace("{item}", displayName)
                    .replace("{new_stack}", String.valueOf(Math.max(0, remaining))));
        } else {
            player.sendMessage(MessageUtils.get(player, "gang.value.break-all")
                    .replace("{item}", displayName)
                    .replace("{amount}", String.valueOf(removeAmount)));
        }

        // refresh GUI
        gui.openValueGUI(player, plugin.getGangManager().getGangByName(gangKey));
    }

    private String extractIdFromLore(ItemStack item) {
        if (item == null || !item.hasItemMeta() || !item.getItemMeta().hasLore()) return null;
        for (String line : item.getItemMeta().getLore()) {
            if (line == null) continue;
            String stripped = ChatColor.stripColor(line).trim();
            // Colour codes are stripped first, so a dark grey "#ID:gem" yields "gem".
            if (stripped.startsWith("#ID:")) return stripped.substring(4).trim();
        }
        return null;
    }

    private String findValueIdForItem(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        String display = ChatColor.stripColor(item.getItemMeta().getDisplayName()).trim();
        // scan configured value items
        ConfigurationSection itemsSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items");
        if (itemsSec == null) return null;
        for (String key : itemsSec.getKeys(false)) {
            ConfigurationSection sec = itemsSec.getConfigurationSection(key);
            if (sec == null) continue;
            // Configured names use & colour codes, which are converted to § and stripped so they
            // compare, ignoring case, with the stripped display name. The key is used when Name is
            // unset.
            String name = ChatColor.stripColor(sec.getString("Name", key).replace("&", "§")).trim();
            if (name.equalsIgnoreCase(display)) return key;
        }
        return null;
    }
}
