// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.function.operation;

/** One step of work; returns the next operation, or null when done. */
public interface Operation {
    Operation resume();
}
