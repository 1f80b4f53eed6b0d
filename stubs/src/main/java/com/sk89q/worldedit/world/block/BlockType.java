// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.world.block;

import org.bukkit.Material;

public class BlockType {
    private final Material material;

    BlockType(Material material) { this.material = material; }

    public Material getMaterial() { return material; }
    public BlockState getDefaultState() { return new BlockState(this); }
}
