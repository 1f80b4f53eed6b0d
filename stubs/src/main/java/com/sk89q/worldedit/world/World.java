// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.world;

/** A WorldEdit view of a stand-in Bukkit world. */
public class World {
    private final org.bukkit.World world;

    public World(org.bukkit.World world) { this.world = world; }

    public org.bukkit.World getBukkitWorld() { return world; }
}
