// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.block;

import org.bukkit.persistence.PersistentDataContainer;

/** State of a block that keeps data (chests, hoppers, heads...); its container is the block's own. */
public class TileState extends BlockState {
    private final PersistentDataContainer container;

    public TileState(Block block, PersistentDataContainer container) { super(block); this.container = container; }

    public PersistentDataContainer getPersistentDataContainer() { return container; }
}
