// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.session;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.Clipboard;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.math.BlockVector3;

public class ClipboardHolder {
    /** Builds the paste of the held clipboard; the stand-in clipboard has no blocks, so the paste changes nothing. */
    public static final class PasteBuilder {
        public PasteBuilder to(BlockVector3 to) { return this; }
        public PasteBuilder ignoreAirBlocks(boolean ignore) { return this; }
        public Operation build() { return () -> null; }
    }

    private final Clipboard clipboard;

    public ClipboardHolder(Clipboard clipboard) { this.clipboard = clipboard; }

    public PasteBuilder createPaste(EditSession session) { return new PasteBuilder(); }
}
