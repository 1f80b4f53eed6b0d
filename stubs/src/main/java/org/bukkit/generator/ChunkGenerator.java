// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.generator;

import java.util.Random;
import org.bukkit.World;

/** The stand-in world starts empty (air), so generators are kept but never asked for chunks. */
public abstract class ChunkGenerator {
    public interface ChunkData {}
    public interface BiomeGrid {}

    public ChunkData generateChunkData(World world, Random random, int x, int z, BiomeGrid biome) {
        throw new UnsupportedOperationException("Not implemented");
    }

    protected final ChunkData createChunkData(World world) { return new ChunkData() {}; }
}
