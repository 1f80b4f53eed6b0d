// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.generator.ChunkGenerator;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataContainer;

/** A world whose blocks live in a map (absent = AIR); nothing is generated or written to disk. */
public class World {
    /** What is stored for one non-air block: its type, crop age and tile-entity data. */
    public static final class Cell {
        public final Material type;
        public int age;
        public PersistentDataContainer tile;
        public Cell(Material type) { this.type = type; }
    }

    private record Pos(int x, int y, int z) {}

    private final String name;
    private final ChunkGenerator generator;
    private final Map<Pos, Cell> blocks = new ConcurrentHashMap<>();
    private final List<ItemStack> droppedItems = Collections.synchronizedList(new ArrayList<>());
    private final WorldBorder worldBorder = new WorldBorder();
    private Location spawn;

    public World(String name, ChunkGenerator generator) {
        this.name = name;
        this.generator = generator;
        this.spawn = new Location(this, 0, 64, 0);
        worldBorder.setCenter(0, 0);
    }

    public String getName() { return name; }
    /**
     * Both heights are fixed for every world here, whereas on a real server they come from the
     * dimension; the Nether, for example, spans 0 to 256.
     */
    public int getMinHeight() { return -64; }
    public int getMaxHeight() { return 320; }
    public WorldBorder getWorldBorder() { return worldBorder; }

    public Location getSpawnLocation() { return spawn.clone(); }

    public Block getBlockAt(int x, int y, int z) { return new Block(this, x, y, z); }
    public Block getBlockAt(Location location) { return getBlockAt(location.getBlockX(), location.getBlockY(), location.getBlockZ()); }

    public Cell getCell(int x, int y, int z) { return blocks.get(new Pos(x, y, z)); }
    public void forEachBlock(java.util.function.Consumer<Block> action) { blocks.keySet().forEach(p -> action.accept(getBlockAt(p.x, p.y, p.z))); }

    public void setCell(int x, int y, int z, Cell cell) {
        if (cell == null) blocks.remove(new Pos(x, y, z)); else blocks.put(new Pos(x, y, z), cell);
    }

    /** Sets every block of the box (corners inclusive, any order) to one type; used by the console and WorldEdit. */
    public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Material type) {
        int ax = Math.min(x1, x2), bx = Math.max(x1, x2), ay = Math.min(y1, y2), by = Math.max(y1, y2), az = Math.min(z1, z2), bz = Math.max(z1, z2);
        if (type.isAir()) {
            blocks.keySet().removeIf(p -> p.x >= ax && p.x <= bx && p.y >= ay && p.y <= by && p.z >= az && p.z <= bz);
            return;
        }
        for (int x = ax; x <= bx; x++) for (int y = ay; y <= by; y++) for (int z = az; z <= bz; z++) setCell(x, y, z, new Cell(type));
    }

    public int getHighestBlockYAt(int x, int z) {
        for (int y = getMaxHeight() - 1; y >= getMinHeight(); y--) if (blocks.containsKey(new Pos(x, y, z))) return y;
        return getMinHeight();
    }

    public int getHighestBlockYAt(Location location) { return getHighestBlockYAt(location.getBlockX(), location.getBlockZ()); }

    public List<Player> getPlayers() {
        List<Player> list = new ArrayList<>();
        for (Player p : Bukkit.getOnlinePlayers()) if (p.getWorld() == this) list.add(p);
        return list;
    }

    /** Items dropped into this world (by the plug-in, breaks, deaths and drops), oldest first. */
    public List<ItemStack> getDroppedItems() { return droppedItems; }

    /**
     * Ignores the location and spawns no entity, only appending a copy to the dropped list; Bukkit
     * spawns an Item entity there and returns it, and dropItemNaturally adds a random offset that
     * is skipped here.
     */
    public void dropItem(Location location, ItemStack item) { droppedItems.add(item.clone()); }
    public void dropItemNaturally(Location location, ItemStack item) { dropItem(location, item); }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        double range = 16 * Math.max(1f, volume);
        for (Player p : getPlayers()) {
            if (p.getLocation().distanceSquared(location) <= range * range) p.playSound(location, sound, volume, pitch);
        }
    }

    /**
     * This and strikeLightningEffect do nothing here, whereas Bukkit shows the particles or the
     * lightning to nearby players.
     */
    public void spawnParticle(Particle particle, Location location, int count, double offsetX, double offsetY, double offsetZ, double extra) {}

    public void strikeLightningEffect(Location location) {}

    @Override
    public String toString() { return "World{name=" + name + "}"; }
}
