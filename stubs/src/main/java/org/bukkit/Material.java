// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit;

import java.util.Locale;

/** Block and item types the plug-in and its YAML files name. Flags: 1 = block, 2 = item, 4 = stacks to 1. */
public enum Material {
    AIR(0),
    // stone, ground and building blocks
    STONE(3), COBBLESTONE(3), GRANITE(3), DIORITE(3), ANDESITE(3), DEEPSLATE(3), COBBLED_DEEPSLATE(3),
    DIRT(3), GRASS_BLOCK(3), FARMLAND(3), SAND(3), SANDSTONE(3), GRAVEL(3), CLAY(3), BEDROCK(3), OBSIDIAN(3),
    NETHERRACK(3), END_STONE(3), GLOWSTONE(3), QUARTZ_BLOCK(3), PRISMARINE(3), TERRACOTTA(3), ICE(3),
    PACKED_ICE(3), SNOW_BLOCK(3), OAK_LOG(3), OAK_PLANKS(3), OAK_LEAVES(3), GLASS(3), BRICKS(3), SPONGE(3),
    TNT(3), WATER(1), LAVA(1),
    // ores and ore blocks
    COAL_ORE(3), IRON_ORE(3), COPPER_ORE(3), GOLD_ORE(3), REDSTONE_ORE(3), LAPIS_ORE(3), DIAMOND_ORE(3),
    EMERALD_ORE(3), NETHER_QUARTZ_ORE(3), NETHER_GOLD_ORE(3), ANCIENT_DEBRIS(3),
    COAL_BLOCK(3), IRON_BLOCK(3), COPPER_BLOCK(3), GOLD_BLOCK(3), REDSTONE_BLOCK(3), LAPIS_BLOCK(3),
    DIAMOND_BLOCK(3), EMERALD_BLOCK(3), NETHERITE_BLOCK(3), AMETHYST_BLOCK(3),
    // ore items
    COAL(2), RAW_IRON(2), RAW_COPPER(2), RAW_GOLD(2), IRON_INGOT(2), COPPER_INGOT(2), GOLD_INGOT(2),
    GOLD_NUGGET(2), IRON_NUGGET(2), REDSTONE(2), LAPIS_LAZULI(2), DIAMOND(2), EMERALD(2), QUARTZ(2),
    NETHERITE_SCRAP(2), NETHERITE_INGOT(2), AMETHYST_SHARD(2),
    // crops (blocks) and their items
    WHEAT(3), CARROTS(1), POTATOES(1), BEETROOTS(1), NETHER_WART(3), COCOA(1), SUGAR_CANE(3),
    MELON(3), PUMPKIN(3), CACTUS(3), BROWN_MUSHROOM(3), RED_MUSHROOM(3),
    WHEAT_SEEDS(2), BEETROOT_SEEDS(2), MELON_SEEDS(2), PUMPKIN_SEEDS(2), CARROT(2), POTATO(2), BEETROOT(2),
    COCOA_BEANS(2), MELON_SLICE(2), SUGAR(2), BONE_MEAL(2), BREAD(2),
    // other items
    PAPER(2), BOOK(2), ENCHANTED_BOOK(6), WRITABLE_BOOK(6), NAME_TAG(2), CLOCK(2), COMPASS(2), STICK(2),
    BLAZE_ROD(2), BLAZE_POWDER(2), GUNPOWDER(2), GLOWSTONE_DUST(2), SPIDER_EYE(2), FERMENTED_SPIDER_EYE(2),
    GHAST_TEAR(2), NETHER_STAR(2), SLIME_BALL(2), STRING(2), FEATHER(2), ARROW(2), EXPERIENCE_BOTTLE(2),
    LIME_DYE(2), GRAY_DYE(2), RED_DYE(2), GREEN_DYE(2), YELLOW_DYE(2), SUNFLOWER(3),
    // GUI and container blocks
    BARRIER(3), HOPPER(3), CHEST(3), ENDER_CHEST(3), BEACON(3), ANVIL(3), CRAFTING_TABLE(3), FURNACE(3),
    PLAYER_HEAD(3), OAK_SIGN(3), TORCH(3),
    BLACK_STAINED_GLASS_PANE(3), GRAY_STAINED_GLASS_PANE(3), LIGHT_GRAY_STAINED_GLASS_PANE(3),
    WHITE_STAINED_GLASS_PANE(3), LIME_STAINED_GLASS_PANE(3), GREEN_STAINED_GLASS_PANE(3),
    RED_STAINED_GLASS_PANE(3), YELLOW_STAINED_GLASS_PANE(3), ORANGE_STAINED_GLASS_PANE(3),
    BLUE_STAINED_GLASS_PANE(3), LIGHT_BLUE_STAINED_GLASS_PANE(3), PURPLE_STAINED_GLASS_PANE(3),
    MAGENTA_STAINED_GLASS_PANE(3), CYAN_STAINED_GLASS_PANE(3), GLASS_PANE(3),
    // tools
    WOODEN_PICKAXE(6), STONE_PICKAXE(6), IRON_PICKAXE(6), GOLDEN_PICKAXE(6), DIAMOND_PICKAXE(6), NETHERITE_PICKAXE(6),
    WOODEN_AXE(6), IRON_AXE(6), GOLDEN_AXE(6), DIAMOND_AXE(6), NETHERITE_AXE(6),
    WOODEN_HOE(6), IRON_HOE(6), GOLDEN_HOE(6), DIAMOND_HOE(6), NETHERITE_HOE(6),
    WOODEN_SHOVEL(6), DIAMOND_SHOVEL(6), DIAMOND_SWORD(6), NETHERITE_SWORD(6);

    private static final int B = 1, I = 2, ONE = 4;
    private final int flags;

    Material(int flags) { this.flags = flags; }

    public boolean isBlock() { return (flags & B) != 0; }
    public boolean isItem() { return (flags & I) != 0; }
    public boolean isAir() { return this == AIR; }
    public int getMaxStackSize() { return (flags & ONE) != 0 ? 1 : 64; }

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
