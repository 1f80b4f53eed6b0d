// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.entity.HumanEntity;

/** Slots 0-8 hotbar, 9-35 storage, 36-39 boots/leggings/chestplate/helmet, 40 off-hand. */
public class PlayerInventory extends Inventory {
    private final HumanEntity owner;
    private int heldSlot;

    public PlayerInventory(HumanEntity owner) {
        super(owner, 41, "Crafting");
        this.owner = owner;
    }

    @Override
    public HumanEntity getHolder() { return owner; }

    @Override
    protected int storageSize() { return 36; }

    public int getHeldItemSlot() { return heldSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("Slot is not between 0 and 8 inclusive");
        heldSlot = slot;
    }

    /** The live stack in the held slot, or a new AIR stack when it is empty. */
    public ItemStack getItemInMainHand() { return orAir(getItem(heldSlot)); }
    public void setItemInMainHand(ItemStack item) { setItem(heldSlot, item); }
    public void setItem(EquipmentSlot slot, ItemStack item) { setItem(slot == EquipmentSlot.HAND ? heldSlot : 40, item); }

    private static ItemStack orAir(ItemStack s) { return s != null ? s : new ItemStack(Material.AIR, 0); }
}
