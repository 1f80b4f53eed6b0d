// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.extent.clipboard.io;

import java.io.InputStream;

public class ClipboardFormat {
    ClipboardFormat() {}

    public ClipboardReader getReader(InputStream in) { return new ClipboardReader(in); }
}
