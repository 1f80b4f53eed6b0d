// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.permissions;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/** Permission values a plug-in (or the console's "perm" line) sets on one player. */
public class PermissionAttachment {
    private final Plugin plugin;
    private final Player player;
    private final Map<String, Boolean> permissions = new LinkedHashMap<>();

    public PermissionAttachment(Plugin plugin, Player player) {
        this.plugin = plugin;
        this.player = player;
    }

    public Plugin getPlugin() { return plugin; }

    public void setPermission(String name, boolean value) { permissions.put(name.toLowerCase(), value); }

    public Map<String, Boolean> getPermissions() { return new LinkedHashMap<>(permissions); }

}
