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
        BlockVector3 min = region.getMinimumPoint(), max = region.getMaximumPoint();
        world.getBukkitWorld().fill(min.getX(), min.getY(), min.getZ(), max.getX(), max.getY(), max.getZ(), state.getBlockType().getMaterial());
        return (max.getX() - min.getX() + 1) * (max.getY() - min.getY() + 1) * (max.getZ() - min.getZ() + 1);
    }

    @Override
    public void close() {}
}
