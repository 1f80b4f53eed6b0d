// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.inventory;

public enum EquipmentSlot { HAND, OFF_HAND }
