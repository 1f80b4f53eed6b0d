// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.block;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.entity.HumanEntity;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/** A view of one position of a stand-in world; the world's map holds the data. */
public class Block {
    private final World world;
    private final int x, y, z;

    public Block(World world, int x, int y, int z) { this.world = world; this.x = x; this.y = y; this.z = z; }

    public World getWorld() { return world; }
    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Location getLocation() { return new Location(world, x, y, z); }

    public Material getType() {
        World.Cell cell = world.getCell(x, y, z);
        return cell == null ? Material.AIR : cell.type;
    }

    public void setType(Material type) { setType(type, true); }

    /**
     * applyPhysics is ignored, so no neighbour updates happen as they would in Bukkit.
     */
    public void setType(Material type, boolean applyPhysics) {
        world.setCell(x, y, z, type.isAir() ? null : new World.Cell(type));
    }

    public Block getRelative(int dx, int dy, int dz) { return world.getBlockAt(x + dx, y + dy, z + dz); }
    public Block getRelative(BlockFace face) { return getRelative(face.getModX(), face.getModY(), face.getModZ()); }

    public BlockData getBlockData() {
        World.Cell cell = world.getCell(x, y, z);
        BlockData data = createBlockData(getType());
        if (cell != null && data instanceof Ageable a) a.setAge(cell.age);
        return data;
    }

    public void setBlockData(BlockData data) { setBlockData(data, true); }

    public void setBlockData(BlockData data, boolean applyPhysics) {
        World.Cell old = world.getCell(x, y, z);
        if (old == null || old.type != data.getMaterial()) setType(data.getMaterial(), applyPhysics);
        World.Cell cell = world.getCell(x, y, z);
        if (cell != null) cell.age = data instanceof Ageable a ? a.getAge() : 0;
    }

    public BlockState getState() {
        World.Cell cell = world.getCell(x, y, z);
        if (cell == null || !isTile(cell.type)) return new BlockState(this);
        if (cell.tile == null) cell.tile = new PersistentDataContainer();
        // The state shares the cell's container, so its changes reach the block at once; in Bukkit
        // a tile state's container is a copy that only update() writes back.
        return new TileState(this, cell.tile);
    }

    public Collection<ItemStack> getDrops() {
        List<ItemStack> drops = new ArrayList<>();
        // Age and tool are ignored, unlike Bukkit's loot tables, so unripe wheat gives wheat here
        // rather than only seeds.
        Material drop = switch (getType()) {
            case CARROTS -> Material.CARROT;
            case POTATOES -> Material.POTATO;
            case BEETROOTS -> Material.BEETROOT;
            case COCOA -> Material.COCOA_BEANS;
            default -> getType();
        };
        if (drop.isItem()) drops.add(new ItemStack(drop));
        return drops;
    }

    public Collection<ItemStack> getDrops(ItemStack tool, HumanEntity entity) { return getDrops(); }

    /** Block data for a type: crops are Ageable (wheat, carrots, potatoes 7; beetroots, nether wart 3; cocoa 2). */
    public static BlockData createBlockData(Material type) {
        // Sugar cane gets plain data here, though in Bukkit it is Ageable with a maximum age of
        // 15.
        int max = switch (type) {
            case WHEAT, CARROTS, POTATOES -> 7;
            case BEETROOTS, NETHER_WART -> 3;
            case COCOA -> 2;
            default -> 0;
        };
        return max > 0 ? new AgeData(type, max, 0) : new PlainData(type);
    }

    private static boolean isTile(Material type) {
        return switch (type) {
            case CHEST, ENDER_CHEST, HOPPER, BEACON, FURNACE, PLAYER_HEAD, OAK_SIGN -> true;
            default -> false;
        };
    }

    private record PlainData(Material getMaterial) implements BlockData {
        @Override public BlockData clone() { return this; }
    }

    private static final class AgeData implements Ageable {
        private final Material type;
        private final int max;
        private int age;

        AgeData(Material type, int max, int age) { this.type = type; this.max = max; this.age = age; }

        @Override public Material getMaterial() { return type; }
        @Override public int getAge() { return age; }
        @Override public int getMaximumAge() { return max; }
        @Override public BlockData clone() { return new AgeData(type, max, age); }

        @Override
        public void setAge(int age) {
            if (age < 0 || age > max) throw new IllegalArgumentException("age must be between 0 and " + max);
            this.age = age;
        }
    }

    @Override
    public boolean equals(Object o) { return o instanceof Block b && b.world == world && b.x == x && b.y == y && b.z == z; }

    @Override
    public int hashCode() { return Objects.hash(world.getName(), x, y, z); }

    @Override
    public String toString() { return "Block{" + world.getName() + "," + x + "," + y + "," + z + "," + getType() + "}"; }
}
