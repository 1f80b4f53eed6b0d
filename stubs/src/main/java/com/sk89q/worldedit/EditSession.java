// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BlockState;

/** Edits go straight to the stand-in Bukkit world. */
public class EditSession implements AutoCloseable {
    public static final class Builder {
        private World world;

        public Builder world(World world) { this.world = world; return this; }
        public EditSession build() { return new EditSession(world); }
    }

    private final World world;

    EditSession(World world) { this.world = world; }

    /** Sets every block of the region; returns the number of positions. */
    public int setBlocks(CuboidRegion region, BlockState state) {
        BlockVector3 a = region.getMinimumPoint(), b = region.getMaximumPoint();
        world.getBukkitWorld().fill(a.getX(), a.getY(), a.getZ(), b.getX(), b.getY(), b.getZ(), state.getBlockType().getMaterial());
        return (b.getX() - a.getX() + 1) * (b.getY() - a.getY() + 1) * (b.getZ() - a.getZ() + 1);
    }

    @Override
    public void close() {}
}
