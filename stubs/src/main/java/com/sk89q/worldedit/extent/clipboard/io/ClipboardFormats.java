// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
// Real schematic decoding is not rebuilt: a .schem file is recognised by its name and reads as an empty clipboard.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.File;

public final class ClipboardFormats {
    private static final ClipboardFormat SPONGE = new ClipboardFormat();

    private ClipboardFormats() {}

    /** The format for an existing .schem file, else null. */
    public static ClipboardFormat findByFile(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".schem") ? SPONGE : null;
    }
}
