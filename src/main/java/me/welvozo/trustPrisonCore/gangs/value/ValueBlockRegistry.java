/*
 * Block registry whose every lookup returns false, null or zero and whose writes do nothing, so no
 * value block is ever recorded.
 */
package me.welvozo.trustPrisonCore.gangs.value;

import org.bukkit.block.Block;

public class ValueBlockRegistry {

    public boolean isValueBlock(Block b) { return false; }

    public String getId(Block b) { return null; }

    public int getStack(Block b) { return 0; }

    public void put(Block b, String id, int stack) { /* no-op */ }

    public void setStack(Block b, int stack) { /* no-op */ }

    public void remove(Block b) { /* no-op */ }
}
