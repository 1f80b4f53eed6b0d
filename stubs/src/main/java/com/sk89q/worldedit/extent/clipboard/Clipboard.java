// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.extent.clipboard;

/** A clipboard with no blocks: schematics are not decoded by the stand-in. */
public class Clipboard {
}
