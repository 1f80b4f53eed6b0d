// Stand-in for the WorldEdit API (stubs/): only what TrustPrisonCore calls; not the real WorldEdit.
package com.sk89q.worldedit.extent.clipboard.io;

import com.sk89q.worldedit.extent.clipboard.Clipboard;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

/** Reads no blocks: every schematic gives an empty clipboard (decoding is not rebuilt). */
public class ClipboardReader implements Closeable {
    private final InputStream in;

    ClipboardReader(InputStream in) { this.in = in; }

    public Clipboard read() throws IOException { return new Clipboard(); }

    @Override
    public void close() throws IOException { in.close(); }
}
