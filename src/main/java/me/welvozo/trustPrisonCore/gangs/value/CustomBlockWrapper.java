/*
 * Static, non-instantiable hooks for value-block visuals. Each takes the target block plus either
 * a display material or a stack amount, covering a block display, a stack hologram, and conversion
 * to a value block and back.
 */
package me.welvozo.trustPrisonCore.gangs.value;

import org.bukkit.Material;
import org.bukkit.block.Block;

/**
 * CustomBlockWrapper - Placeholder hooks for custom block visuals.
 * All methods are currently no-ops.
 */
public final class CustomBlockWrapper {
    
    /**
     * The private constructor keeps the class from being instantiated, so every hook is reached
     * statically.
     */
    private CustomBlockWrapper() {
        // Utility class
    }
    
    public static void spawnBlockDisplay(Block block, Material displayMaterial) {
    }
    
    public static void spawnStackHologram(Block block, int stackAmount) {
    }
    
    public static void removeBlockDisplay(Block block) {
    }
    
    public static void removeStackHologram(Block block) {
    }
    
    public static void convertToValueBlock(Block block, Material displayMaterial) {
    }
    
    public static void removeValueBlockDisplay(Block block) {
    }
    
    public static void updateStackDisplay(Block block, int newStackAmount) {
    }
}
