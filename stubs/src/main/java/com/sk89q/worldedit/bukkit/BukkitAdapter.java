// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static World adapt(org.bukkit.World world) { return new World(world); }
}
