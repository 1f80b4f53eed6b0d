// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit;

import java.util.Locale;

/** Block and item types the plug-in and its YAML files name. Flags: 1 = block, 2 = item, 4 = stacks to 1. */
public enum Material {
    AIR(0),
    // stone, ground and building blocks
    STONE(3), COBBLESTONE(3),
    DIRT(3), GRASS_BLOCK(3), FARMLAND(3), BEDROCK(3),
    SPONGE(3),
    // ores and ore blocks
    GOLD_ORE(3),
    GOLD_BLOCK(3), REDSTONE_BLOCK(3),
    DIAMOND_BLOCK(3), EMERALD_BLOCK(3),
    // ore items
    COAL(2), GOLD_INGOT(2),
    REDSTONE(2), DIAMOND(2), EMERALD(2),
    AMETHYST_SHARD(2),
    // crops (blocks) and their items
    WHEAT(3), CARROTS(1), POTATOES(1), BEETROOTS(1), NETHER_WART(3), COCOA(1), SUGAR_CANE(3),
    WHEAT_SEEDS(2), BEETROOT_SEEDS(2), CARROT(2), POTATO(2), BEETROOT(2),
    COCOA_BEANS(2), SUGAR(2),
    // other items
    PAPER(2), BOOK(2), ENCHANTED_BOOK(6), WRITABLE_BOOK(6),
    STRING(2), EXPERIENCE_BOTTLE(2),
    LIME_DYE(2), GRAY_DYE(2), SUNFLOWER(3),
    // GUI and container blocks
    BARRIER(3), HOPPER(3), CHEST(3), ENDER_CHEST(3), BEACON(3), FURNACE(3),
    PLAYER_HEAD(3), OAK_SIGN(3),
    BLACK_STAINED_GLASS_PANE(3), GRAY_STAINED_GLASS_PANE(3),
    LIME_STAINED_GLASS_PANE(3),
    RED_STAINED_GLASS_PANE(3),
    // tools
    DIAMOND_PICKAXE(6),
    WOODEN_AXE(6),
    DIAMOND_HOE(6);

    private static final int BLOCK = 1, ITEM = 2, STACKS_TO_ONE = 4;
    private final int flags;

    Material(int flags) { this.flags = flags; }

    public boolean isBlock() { return (flags & BLOCK) != 0; }
    public boolean isItem() { return (flags & ITEM) != 0; }
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return (flags & STACKS_TO_ONE) != 0 ? 1 : 64; }

    public static Material getMaterial(String name) {
        if (name == null) return null;
        try { return valueOf(name); } catch (IllegalArgumentException e) { return null; }
    }

    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String s = name.startsWith("minecraft:") ? name.substring(10) : name;
        return getMaterial(s.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_").replaceAll("\\W", ""));
    }
}
