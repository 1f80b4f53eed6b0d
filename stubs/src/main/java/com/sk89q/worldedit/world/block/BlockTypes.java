// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.world.block;

import org.bukkit.Material;

public final class BlockTypes {
    public static final BlockType AIR = new BlockType(Material.AIR);

    private BlockTypes() {}
}
