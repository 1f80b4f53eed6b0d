/*
 * Builds an ItemStack step by step. setName and setLore colourize their text into one ItemMeta
 * taken from the item, and build writes that meta back.
 */
package me.welvozo.trustPrisonCore.utils;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemBuilder {
    private final ItemStack item;
    private final ItemMeta meta;

    public ItemBuilder(Material material) {
        this.item = new ItemStack(material);
        this.meta = item.getItemMeta();
    }

    // Name and lore take both '§' and '&' colour codes
    public ItemBuilder setName(String name) {
        meta.setDisplayName(MessageUtils.colorize(name));
        return this;
    }

    public ItemBuilder setLore(List<String> lore) {
        meta.setLore(lore.stream().map(MessageUtils::colorize).toList());
        return this;
    }

    /**
     * Changes reach the item only here, and every call returns the same ItemStack instance.
     */
    public ItemStack build() {
        item.setItemMeta(meta);
        return item;
    }
}
