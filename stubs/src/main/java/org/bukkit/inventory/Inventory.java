// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import org.bukkit.Material;

/** A chest-like inventory: stacks put in are copied, stacks read out are the live ones. */
public class Inventory implements Iterable<ItemStack> {
    private final InventoryHolder holder;
    private final String title;
    private final ItemStack[] slots;

    public Inventory(InventoryHolder holder, int size, String title) {
        this.holder = holder;
        this.title = title;
        this.slots = new ItemStack[size];
    }

    public InventoryHolder getHolder() { return holder; }
    public String getTitle() { return title; }
    public int getSize() { return slots.length; }

    /** Slots that addItem, firstEmpty and friends use (all but armour and off-hand for players). */
    protected int storageSize() { return slots.length; }

    public ItemStack getItem(int index) {
        ItemStack s = slots[index];
        if (s != null && (s.getType().isAir() || s.getAmount() <= 0)) slots[index] = s = null;
        return s;
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item.clone();
    }

    public ItemStack[] getContents() {
        ItemStack[] copy = new ItemStack[slots.length];
        for (int i = 0; i < slots.length; i++) copy[i] = getItem(i);
        return copy;
    }

    public void setContents(ItemStack[] items) {
        if (items.length > slots.length) throw new IllegalArgumentException("Invalid inventory size (" + items.length + "); expected " + slots.length + " or less");
        for (int i = 0; i < slots.length; i++) setItem(i, i < items.length ? items[i] : null);
    }

    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            // A null stack is skipped here, while Bukkit throws IllegalArgumentException for a
            // null stack.
            if (item == null || item.getType().isAir()) continue;
            int amount = item.getAmount(), max = item.getMaxStackSize();
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                ItemStack cur = getItem(s);
                if (cur != null && cur.getAmount() < max && cur.isSimilar(item)) {
                    int add = Math.min(amount, max - cur.getAmount());
                    cur.setAmount(cur.getAmount() + add);
                    amount -= add;
                }
            }
            for (int s = 0; s < storageSize() && amount > 0; s++) {
                if (getItem(s) != null) continue;
                ItemStack put = item.clone();
                put.setAmount(Math.min(amount, max));
                slots[s] = put;
                amount -= put.getAmount();
            }
            if (amount > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(amount);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    public boolean contains(Material material) {
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].getType() == material) return true;
        return false;
    }

    public boolean containsAtLeast(ItemStack item, int amount) {
        if (item == null) return false;
        if (amount <= 0) return true;
        int found = 0;
        for (int i = 0; i < slots.length; i++) if (getItem(i) != null && slots[i].isSimilar(item)) found += slots[i].getAmount();
        return found >= amount;
    }

    public int firstEmpty() {
        for (int i = 0; i < storageSize(); i++) if (getItem(i) == null) return i;
        return -1;
    }

    /** Every slot in order, empty ones as null. */
    @Override
    public Iterator<ItemStack> iterator() { return Arrays.asList(getContents()).iterator(); }

    public void clear() { Arrays.fill(slots, null); }
}
