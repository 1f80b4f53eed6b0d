// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.metadata;

import org.bukkit.plugin.Plugin;

public class FixedMetadataValue implements MetadataValue {
    private final Plugin plugin;
    private final Object value;

    public FixedMetadataValue(Plugin plugin, Object value) {
        this.plugin = plugin;
        this.value = value;
    }

    @Override
    public int asInt() {
        if (value instanceof Number n) return n.intValue();
        // Trims first, so " 7" gives 7 here, where Bukkit parses the string untrimmed and gives 0.
        try { return Integer.parseInt(asString().trim()); } catch (NumberFormatException e) { return 0; }
    }

    @Override public String asString() { return value == null ? "" : value.toString(); }

    @Override public Plugin getOwningPlugin() { return plugin; }
}
