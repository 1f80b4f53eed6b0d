// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.enchantments;

public enum Enchantment {
    EFFICIENCY("DIG_SPEED", 5), FORTUNE("LOOT_BONUS_BLOCKS", 3);

    private final String legacyName;
    private final int maxLevel;

    Enchantment(String legacyName, int maxLevel) { this.legacyName = legacyName; this.maxLevel = maxLevel; }

    public int getMaxLevel() { return maxLevel; }

    /** By name, new (EFFICIENCY) or old (DIG_SPEED); null if unknown. */
    public static Enchantment getByName(String name) {
        for (Enchantment e : values()) if (e.name().equals(name) || e.legacyName.equals(name)) return e;
        return null;
    }
}
