/*
 * Tags custom GUI inventories with a string id so listeners can recognise them by their holder;
 * getInventory returns null.
 */
package me.welvozo.trustPrisonCore.utils;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class GUIHolder implements InventoryHolder {
    private final String id;

    public GUIHolder(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public Inventory getInventory() {
        return null;
    }
}
