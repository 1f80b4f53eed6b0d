/*
 * Creates gang value items from the Value category of the gang shop config and reads them back
 * through two persistent data entries: the value id and a per-item Value amount. The shop display
 * icon carries only a name, a material and lore with the formatted Cost and Value. The item
 * actually handed out is tagged, so only tagged items count in isValueItem, countValue and
 * removeValue. Lookups by id scan the config keys ignoring case and use each key as it is written
 * in the config.
 */
package me.welvozo.trustPrisonCore.gangs.utils;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class ValueUtil {

    /**
     * Both keys are created at class load from the plugin instance, so that instance must exist
     * before this class is first used.
     */
    private static final NamespacedKey VALUE_KEY =
            new NamespacedKey(TrustPrisonCore.getInstance(), "value_id");
    private static final NamespacedKey AMOUNT_KEY =
            new NamespacedKey(TrustPrisonCore.getInstance(), "value_amount");

    /** Shop display item with Cost + Value placeholders filled into the Lore. */
    public static ItemStack createShopDisplayItem(String valueId, ConfigurationSection sec) {
        String name = sec.getString("Name", valueId).replace("&", "§");
        Material mat = Material.matchMaterial(sec.getString("Item", "BARRIER"));
        // Cost and Value default to 0 before they are formatted for the lore.
        int cost = sec.getInt("Cost", 0);
        int valueAmount = sec.getInt("Value", 0);
        // getStringList gives an empty list when Lore is absent, so the stream below then produces
        // no lines instead of failing.
        List<String> lore = sec.getStringList("Lore");

        String formattedCost = NumberFormatUtils.compact(cost);
        String formattedValue = NumberFormatUtils.compact(valueAmount);

        // No persistent data is written here, so isValueItem is false for a shop icon.
        return new ItemBuilder(mat != null ? mat : Material.BARRIER)
                .setName(name)
                .setLore(
                        lore.stream()
                                .map(l -> l
                                        .replace("&", "§")
                                        .replace("{cost}", formattedCost)
                                        .replace("{value}", formattedValue)
                                )
                                .toList()
                )
                .build();
    }

    /** Create a Value item tagged with value_id + amount. */
    public static ItemStack createValueItem(String valueId, ConfigurationSection sec) {
        String name = sec.getString("Name", valueId).replace("&", "§");
        Material mat = Material.matchMaterial(sec.getString("Item", "BARRIER"));
        int valueAmount = sec.getInt("Value", 0);

        ItemStack item = new ItemBuilder(mat != null ? mat : Material.BARRIER)
                .setName(name)
                .build();

        item.editMeta(meta -> {
            // The id is stored as passed, without lowering its case; isValueItem compares ignoring
            // case, so either spelling still matches.
            meta.getPersistentDataContainer().set(VALUE_KEY, PersistentDataType.STRING, valueId);
            // This amount belongs to each single item and is separate from the stack size that
            // countValue sums.
            meta.getPersistentDataContainer().set(AMOUNT_KEY, PersistentDataType.INTEGER, valueAmount);
        });
        return item;
    }

    /** Make an existing item a Value item by stamping persistent data. */
    public static ItemStack ensureValueMeta(ItemStack item, String valueId, int amount) {
        // A null item is passed through as null; otherwise any existing id and amount are
        // overwritten.
        if (item == null) return null;
        item.editMeta(meta -> {
            meta.getPersistentDataContainer().set(VALUE_KEY, PersistentDataType.STRING, valueId);
            meta.getPersistentDataContainer().set(AMOUNT_KEY, PersistentDataType.INTEGER, amount);
        });
        return item;
    }

    /** Create a value item by id from gang_settings (uses Name/Item/Value from config). */
    public static ItemStack createValueItemFromId(TrustPrisonCore plugin, String valueId) {
        ConfigurationSection items = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Value.Items");
        if (items == null) return null;

        for (String key : items.getKeys(false)) {
            // The config key, not the requested id, is passed on, so the stored id keeps the
            // config's spelling. A request for gold_bar that finds key Gold_Bar tags the item
            // Gold_Bar.
            if (!key.equalsIgnoreCase(valueId)) continue;
            ConfigurationSection sec = items.getConfigurationSection(key);
            // A matching key that is not a section ends the search with null instead of checking
            // later keys.
            if (sec == null) return null;
            return createValueItem(key, sec);
        }
        return null;
    }

    /** Check whether a given item matches value id. */
    public static boolean isValueItem(ItemStack item, String valueId) {
        if (item == null || !item.hasItemMeta()) return false;
        String id = item.getItemMeta().getPersistentDataContainer()
                .get(VALUE_KEY, PersistentDataType.STRING);
        return id != null && id.equalsIgnoreCase(valueId);
    }

    /** Returns stored value_id if present, else null. */
    public static String getValueId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer().get(VALUE_KEY, PersistentDataType.STRING);
    }

    /** Returns stored Value amount if present, else 0. */
    public static int getValueAmount(ItemStack item) {
        // Items without meta, or without the amount tag, report 0.
        if (item == null || !item.hasItemMeta()) return 0;
        Integer val = item.getItemMeta().getPersistentDataContainer().get(AMOUNT_KEY, PersistentDataType.INTEGER);
        return val != null ? val : 0;
    }

    /**
     * Count how many Value items (by ID) the player has.
     */
    public static int countValue(Player p, String valueId) {
        int total = 0;
        // Counts items, not their stored Value: two stacks of 3 give 6, whatever Value amount each
        // item holds.
        for (ItemStack item : p.getInventory().getContents()) {
            if (isValueItem(item, valueId)) {
                total += item.getAmount();
            }
        }
        return total;
    }

    /**
     * Remove X amount of Value items of the given ID from the player's inventory.
     */
    public static void removeValue(Player p, String valueId, int amount) {
        ItemStack[] contents = p.getInventory().getContents();
        // The loop stops as soon as the amount is used up, so a zero or negative amount removes
        // nothing.
        for (int idx = 0; idx < contents.length && amount > 0; idx++) {
            ItemStack item = contents[idx];
            if (item == null || !isValueItem(item, valueId)) continue;
            int take = Math.min(amount, item.getAmount());
            int remaining = item.getAmount() - take;
            if (remaining <= 0) {
                p.getInventory().setItem(idx, null);
            } else {
                item.setAmount(remaining);
                // The reduced stack is written back so that the inventory holds the new amount.
                p.getInventory().setItem(idx, item);
            }
            amount -= take;
        }
    }

    /** Returns the configured Name for a value id from gang shop config, translated with color codes. */
    public static String getConfiguredNameForId(TrustPrisonCore plugin, String valueId) {
        ConfigurationSection items = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Value.Items");
        if (items == null) return null;
        for (String key : items.getKeys(false)) {
            if (!key.equalsIgnoreCase(valueId)) continue;
            ConfigurationSection sec = items.getConfigurationSection(key);
            if (sec == null) return null;
            // Unlike the plain & to § replacement used elsewhere, translateAlternateColorCodes
            // converts & only when a valid colour or format code follows it, so any other & in the
            // name is kept.
            return ChatColor.translateAlternateColorCodes('&', sec.getString("Name", key));
        }
        return null;
    }
}
