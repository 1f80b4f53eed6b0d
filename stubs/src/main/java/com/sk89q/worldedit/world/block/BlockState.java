// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.world.block;

public class BlockState {
    private final BlockType type;

    BlockState(BlockType type) { this.type = type; }

    public BlockType getBlockType() { return type; }
}
