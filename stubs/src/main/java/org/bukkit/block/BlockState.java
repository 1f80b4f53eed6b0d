// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;

/** A snapshot of one block; update() writes it back. */
public class BlockState {
    private final Block block;
    private BlockData data;

    public BlockState(Block block) { this.block = block; this.data = block.getBlockData(); }

    public Block getBlock() { return block; }
    public World getWorld() { return block.getWorld(); }
    public Location getLocation() { return block.getLocation(); }
    public int getX() { return block.getX(); }
    public int getY() { return block.getY(); }
    public int getZ() { return block.getZ(); }
    public Material getType() { return data.getMaterial(); }
    public void setType(Material type) { data = Block.createBlockData(type); }
    public BlockData getBlockData() { return data.clone(); }
    public void setBlockData(BlockData data) { this.data = data.clone(); }

    public boolean update(boolean force) { return update(force, true); }

    /**
     * applyPhysics passes on to Block.setType, which ignores it, so no neighbour physics runs as
     * it would in Bukkit.
     */
    public boolean update(boolean force, boolean applyPhysics) {
        if (!force && block.getType() != getType()) return false;
        block.setBlockData(data, applyPhysics);
        return true;
    }
}
