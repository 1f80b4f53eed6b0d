// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.event.inventory;

public enum InventoryAction {
    NOTHING, PICKUP_ALL, PICKUP_HALF, MOVE_TO_OTHER_INVENTORY, CLONE_STACK, DROP_ONE_SLOT, DROP_ALL_SLOT;

    /** What a click of this type on a slot holding an item (or not) does. */
    public static InventoryAction of(ClickType click, boolean hasItem) {
        if (!hasItem) return NOTHING;
        return switch (click) {
            case LEFT -> PICKUP_ALL;
            case RIGHT -> PICKUP_HALF;
            case SHIFT_LEFT, SHIFT_RIGHT -> MOVE_TO_OTHER_INVENTORY;
            case MIDDLE -> CLONE_STACK;
            case DROP -> DROP_ONE_SLOT;
            case CONTROL_DROP -> DROP_ALL_SLOT;
        };
    }
}
