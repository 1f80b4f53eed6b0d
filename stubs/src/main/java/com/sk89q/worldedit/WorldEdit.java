// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit;

public final class WorldEdit {
    private static final WorldEdit INSTANCE = new WorldEdit();

    public static WorldEdit getInstance() { return INSTANCE; }

    public EditSession.Builder newEditSessionBuilder() { return new EditSession.Builder(); }
}
