package me.welvozo.trustPrisonCore.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.rankup.RankManager;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachment;

/**
 * WarpPermissionBridge
 *
 * Rank twin of PrestigeWarpPermissionBridge: grants essentials.warps.<rank_name_lower> for the
 * player's current rank and every rank before it (rankup.yml order).
 */
public class WarpPermissionBridge {

    private final TrustPrisonCore plugin;
    private final RankManager rankManager;

    // One attachment per player, replaced on every rank change
    private final Map<UUID, PermissionAttachment> attachments = new HashMap<>();

    public WarpPermissionBridge(TrustPrisonCore plugin, RankManager rankManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
    }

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

        for (String node : rankManager.getCumulativeWarpNodesUpTo(rankManager.getPlayerRank(uuid))) {
            att.setPermission(node, true);
        }
        player.recalculatePermissions();
    }
}
