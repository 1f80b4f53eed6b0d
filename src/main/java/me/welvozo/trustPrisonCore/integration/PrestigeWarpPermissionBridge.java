package me.welvozo.trustPrisonCore.integration;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * PrestigeWarpPermissionBridge
 *
 * Grants Essentials permission nodes cumulatively based on the player's current prestige:
 *  - The player's CURRENT prestige node
 *  - All PREVIOUS prestige nodes
 *
 * This allows multiple essentials.warps.<prestige> values simultaneously.
 * No actual TrustPrisonCore permissions are added — only the Essentials warp nodes required.
 *
 * Node format:
 *   essentials.warps.<prestige_name_lower>
 */
public class PrestigeWarpPermissionBridge {

    private final TrustPrisonCore plugin;
    private final PrestigeManager prestigeManager;

    // Track separate attachments per player so we explicitly control each node
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public PrestigeWarpPermissionBridge(TrustPrisonCore plugin, PrestigeManager prestigeManager) {
        this.plugin = plugin;
        this.prestigeManager = prestigeManager;
    }

    /**
     * Applies the cumulative prestige warp nodes to the player.
     * Removes any previous attachment created by this bridge and re-applies.
     */
    public void apply(UUID uuid) {
        Player player = Bukkit.getPlayer(uuid);
        if (player == null) return;

        // Remove old attachment (if any)
        PermissionAttachment old = attachments.remove(uuid);
        if (old != null) {
            try { player.removeAttachment(old); } catch (Exception ignored) {}
        }

        PermissionAttachment att = player.addAttachment(plugin);
        attachments.put(uuid, att);
        // Base permission for using warps
        att.setPermission("essentials.warp", true);

        String currentPrestige = prestigeManager.getPlayerPrestige(uuid);
        if (currentPrestige == null || currentPrestige.isBlank() || currentPrestige.equals("0")) return; // no prestige yet

        // Get all prestiges from first up to and including the player's current prestige (case-insensitive match)
        Set<String> nodes = getCumulativeWarpNodesUpTo(currentPrestige);
        for (String node : nodes) {
            att.setPermission(node, true);
        }
        player.recalculatePermissions();
    }

    /**
     * Returns permission nodes for cumulative access starting from the first prestige
     * through (and including) the player's current prestige (case-insensitive).
     */
    public Set<String> getCumulativeWarpNodesUpTo(String currentPrestige) {
        LinkedHashSet<String> nodes = new LinkedHashSet<>();
        for (PrestigeManager.PrestigeRank prestige : prestigeManager.getAllPrestiges()) {
            String name = prestige.name();
            if (name == null || name.isBlank()) continue;
            nodes.add("essentials.warps." + name.toLowerCase(Locale.ROOT));
            // Stop at the player's current prestige
            if (name.equalsIgnoreCase(currentPrestige)) break;
        }
        return nodes;
    }
}
