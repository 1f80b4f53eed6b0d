/*
 * Creates drug items from gang shop config sections and finds them again in player inventories
 * through a drug_id string stored in each item's persistent data. Every creation path writes the
 * id in lower case, and every lookup compares ignoring case, so config keys of any case still
 * match. The count and remove helpers walk the whole inventory and sum or take from every stack
 * carrying the tag; the shop listener relies on this to sell one unit or all units.
 */
package me.welvozo.trustPrisonCore.gangs.utils;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class DrugUtil {

    /**
     * Built when the class is first loaded, from the plugin instance, so that instance must
     * already be available by then.
     */
    private static final NamespacedKey DRUG_KEY =
            new NamespacedKey(TrustPrisonCore.getInstance(), "drug_id");

    /** Build a drug ItemStack for a drug id from its gang shop config section. */
    public static ItemStack createDrug(String drugId, ConfigurationSection sec) {
        // Only the Item key is consulted; a missing or unknown material gives a barrier.
        return createDrugWithMaterialPreference(drugId, sec, "Item", null);
    }

    /** Harvest rewards prefer drop material if configured; otherwise fall back to Item. */
    public static ItemStack createHarvestRewardDrug(String drugId, ConfigurationSection sec) {
        // Example: with DROP unset and Item set to SUGAR the reward is sugar; if neither resolves,
        // it is a barrier.
        return createDrugWithMaterialPreference(drugId, sec, "DROP", "Item");
    }

    /** Shop display item with price and level placeholders filled into the Lore. */
    public static ItemStack createShopDisplayDrug(String drugId, ConfigurationSection sec) {
        String name = sec.getString("Name", drugId).replace("&", "§");
        // An unknown material name makes matchMaterial return null, which is handled below by
        // using a barrier.
        Material mat = Material.matchMaterial(sec.getString("Item", "BARRIER"));

        List<String> lore = sec.getStringList("Lore");
        if (lore == null) lore = List.of();

        // Buy Price falls back to Cost and Sell Price falls back to Sell_Cost, then each to 0,
        // before being compacted for the {cost} and {sell_cost} placeholders.
        String buyPrice = NumberFormatUtils.compact(sec.getInt("Buy Price", sec.getInt("Cost", 0)));
        String sellPrice = NumberFormatUtils.compact(sec.getInt("Sell Price", sec.getInt("Sell_Cost", 0)));
        int requiredLevel = sec.getInt("Level", sec.getInt("RequiredLevel", 1));

        ItemStack item = new ItemBuilder(mat != null ? mat : Material.BARRIER)
                .setName(name)
                .setLore(
                        lore.stream()
                                .map(l -> l
                                        .replace("&", "§")
                                        .replace("{cost}", buyPrice)
                                        .replace("{sell_cost}", sellPrice)
                                        .replace("{druglevel}", String.valueOf(requiredLevel))
                                )
                                .toList()
                )
                .build();

        // The display icon is tagged too, so getDrugId works on a clicked shop icon; the listener
        // maps a click back to its config entry this way.
        item.editMeta(meta ->
                meta.getPersistentDataContainer()
                        .set(DRUG_KEY, PersistentDataType.STRING, drugId.toLowerCase())
        );
        return item;
    }

    /** Check if an item represents a given drug id (persistent data). */
    public static boolean isDrug(ItemStack item, String drugId) {
        if (item == null || !item.hasItemMeta()) return false;

        String value = item.getItemMeta()
                .getPersistentDataContainer()
                .get(DRUG_KEY, PersistentDataType.STRING);

        return value != null && value.equalsIgnoreCase(drugId);
    }

    private static ItemStack createDrugWithMaterialPreference(
            String drugId,
            ConfigurationSection sec,
            String preferredMaterialKey,
            String fallbackMaterialKey
    ) {
        // Without a section there is nothing to read, so a barrier named after the id is returned,
        // and it is left untagged.
        if (sec == null) return new ItemBuilder(Material.BARRIER).setName(drugId).build();

        String name = sec.getString("Name", drugId).replace("&", "§");
        Material mat = resolveConfiguredMaterial(sec, preferredMaterialKey);
        if (mat == null && fallbackMaterialKey != null) {
            mat = resolveConfiguredMaterial(sec, fallbackMaterialKey);
        }
        if (mat == null) mat = Material.BARRIER;

        ItemStack item = new ItemBuilder(mat)
                .setName(name)
                .build();

        item.editMeta(meta ->
                meta.getPersistentDataContainer()
                        .set(DRUG_KEY, PersistentDataType.STRING, drugId.toLowerCase())
        );
        return item;
    }

    /**
     * Returns null for a missing section, a missing key, a blank value or an unrecognised name,
     * which lets the caller try its fallback key.
     */
    private static Material resolveConfiguredMaterial(ConfigurationSection sec, String materialKey) {
        if (sec == null || materialKey == null || materialKey.isBlank()) return null;
        String configured = sec.getString(materialKey);
        if (configured == null || configured.isBlank()) return null;
        return Material.matchMaterial(configured);
    }

    /** Tag an existing ItemStack as a specific drug id. */
    public static ItemStack tagDrug(ItemStack item, String drugId) {
        // Null or blank inputs return the item unchanged and untagged.
        if (item == null || drugId == null || drugId.isBlank()) return item;

        item.editMeta(meta ->
                meta.getPersistentDataContainer()
                        .set(DRUG_KEY, PersistentDataType.STRING, drugId.toLowerCase())
        );
        return item;
    }

    /** Get drug id for an ItemStack if present. */
    public static String getDrugId(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return null;
        return item.getItemMeta().getPersistentDataContainer()
                .get(DRUG_KEY, PersistentDataType.STRING);
    }

    /** Count how many items of drug id player has in entire inventory. */
    public static int countDrug(Player player, String drugId) {
        int count = 0;
        // Stack sizes are summed, so stacks of 16 and 5 count as 21.
        for (ItemStack item : player.getInventory().getContents()) {
            if (isDrug(item, drugId)) count += item.getAmount();
        }
        return count;
    }

    /** Check if player has at least amount of drug id. */
    public static boolean hasDrug(Player player, String drugId, int amount) {
        return countDrug(player, drugId) >= amount;
    }

    /** Remove amount of drug id from player inventory. */
    public static void removeDrug(Player player, String drugId, int amount) {

        // Takes from stacks in inventory order until the amount is used up. For example, removing
        // 8 from stacks of 5 and then 10 empties the first and leaves 7 in the second. A zero or
        // negative amount removes nothing, and asking for more than is held empties every matching
        // stack.
        ItemStack[] contents = player.getInventory().getContents();
        for (int slot = 0; slot < contents.length; slot++) {

            ItemStack item = contents[slot];
            if (amount <= 0) break;

            if (isDrug(item, drugId)) {
                int take = Math.min(amount, item.getAmount());
                int remaining = item.getAmount() - take;

                if (remaining <= 0) {
                    player.getInventory().setItem(slot, null);
                } else {
                    item.setAmount(remaining);
                    // The reduced stack is written back with setItem so that the inventory holds
                    // the new amount.
                    player.getInventory().setItem(slot, item);
                }

                amount -= take;
            }
        }
    }
}
