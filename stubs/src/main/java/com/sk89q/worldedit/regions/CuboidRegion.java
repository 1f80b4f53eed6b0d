// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class CuboidRegion {
    private final BlockVector3 pos1, pos2;

    public CuboidRegion(BlockVector3 pos1, BlockVector3 pos2) { this.pos1 = pos1; this.pos2 = pos2; }

    public BlockVector3 getMinimumPoint() {
        return BlockVector3.at(Math.min(pos1.getX(), pos2.getX()), Math.min(pos1.getY(), pos2.getY()), Math.min(pos1.getZ(), pos2.getZ()));
    }

    public BlockVector3 getMaximumPoint() {
        return BlockVector3.at(Math.max(pos1.getX(), pos2.getX()), Math.max(pos1.getY(), pos2.getY()), Math.max(pos1.getZ(), pos2.getZ()));
    }
}
