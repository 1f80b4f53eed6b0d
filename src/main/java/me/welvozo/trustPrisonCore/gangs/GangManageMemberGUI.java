/*
 * Builds and opens a 27-slot menu for managing one gang member, showing promote, demote and kick
 * buttons in slots 11, 13 and 15 over a background of filler panes. Each button's lore shows the
 * target's coloured rank and online status. The inventory is tagged with a GUIHolder whose id is
 * "gang-manage:" plus the target UUID, and this class only builds the view.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.GUIHolder;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class GangManageMemberGUI {
    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangManageMemberGUI(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    /**
     * Main entry point to open the specialized menu for Promote, Demote, or Kick.
     */
    public void openManageGUI(Player player, UUID targetId, Gang gang) {
        // Works for players who are offline or have never joined; such a player may have no name,
        // and the menu then shows "Unknown".
        OfflinePlayer target = Bukkit.getOfflinePlayer(targetId);
        String targetName = target.getName() != null ? target.getName() : "Unknown";

        Inventory inv = Bukkit.createInventory(
                new GUIHolder("gang-manage:" + targetId),
                27,
                color("&eManage: " + targetName)
        );

        // Fill background with filler
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        if (fm != null) {
            // A single-space name gives the filler panes a blank tooltip.
            fm.setDisplayName(" ");
            filler.setItemMeta(fm);
        }
        // Every slot is filled first, so the three buttons set below overwrite slots 11, 13 and
        // 15.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        // Role and status are computed once and shared by all three buttons' lore.
        String role = gangManager.getRole(targetId, gang);
        String coloredRole = getColoredRole(role);
        String status = getPlayerStatus(target);

        // Slot 11: Promote
        inv.setItem(11, createItem(Material.AMETHYST_SHARD,
                "&dPromote User",
                List.of("&fRole: " + coloredRole, "&fStatus: " + status, "", "&7Right-Click to &dPromote &7this user")
        ));

        // Slot 13: Demote
        inv.setItem(13, createItem(Material.COAL,
                "&cDemote User",
                List.of("&fRole: " + coloredRole, "&fStatus: " + status, "", "&7Right-Click to &eDemote &7this user")
        ));

        // Slot 15: Kick
        inv.setItem(15, createItem(Material.REDSTONE,
                "&cKick Player from Gang",
                List.of("&fRole: " + coloredRole, "&fStatus: " + status, "", "&7Right-Click to &ckick &7this user")
        ));

        player.openInventory(inv);
    }

    /* --------------------------------------------------------------------- */
    /* Helpers */
    /* --------------------------------------------------------------------- */

    private ItemStack createItem(Material mat, String name, List<String> lore) {
        // Colours the name and each lore line; if the item has no meta, it is returned without
        // name or lore.
        ItemStack item = new ItemStack(mat);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(color(name));
            List<String> coloredLore = new ArrayList<>();
            for (String line : lore) coloredLore.add(color(line));
            meta.setLore(coloredLore);
            item.setItemMeta(meta);
        }
        return item;
    }

    /**
     * Reads Gang_Ranks.<role>.ChatColor as the full display text; if it is missing, the text falls
     * back to a grey "[role]" tag. The result is colour-translated either way.
     */
    public String getColoredRole(String role) {
        FileConfiguration cfg = plugin.getGangSettings();
        String path = "Gang_Ranks." + role + ".ChatColor";
        String color = cfg.getString(path, "&7[" + role + "]");
        return ChatColor.translateAlternateColorCodes('&', color);
    }

    /**
     * Chooses the largest unit that fits: 90 minutes gives "1h ago", 10 days "1w ago" and 45 days
     * "1mo ago". A last-played time of 0 or less shows "Never".
     */
    private String getPlayerStatus(OfflinePlayer target) {
        if (target.isOnline()) return ChatColor.GREEN + "ONLINE";
        long lastPlayed = target.getLastPlayed();
        if (lastPlayed <= 0) return ChatColor.RED + "Never";
        long diffMillis = System.currentTimeMillis() - lastPlayed;
        Duration duration = Duration.ofMillis(diffMillis);
        if (duration.toMinutes() < 1) return ChatColor.GRAY + "Just now";
        if (duration.toMinutes() < 60) return String.valueOf(ChatColor.GRAY) + duration.toMinutes() + "m ago";
        if (duration.toHours() < 24) return String.valueOf(ChatColor.GRAY) + duration.toHours() + "h ago";
        if (duration.toDays() < 7) return String.valueOf(ChatColor.GRAY) + duration.toDays() + "d ago";
        if (duration.toDays() < 30) return String.valueOf(ChatColor.GRAY) + (duration.toDays() / 7) + "w ago";
        return String.valueOf(ChatColor.GRAY) + (duration.toDays() / 30) + "mo ago";
    }

    private String color(String text) {
        // Null text becomes an empty string rather than an error.
        return (text == null) ? "" : ChatColor.translateAlternateColorCodes('&', text);
    }
}
