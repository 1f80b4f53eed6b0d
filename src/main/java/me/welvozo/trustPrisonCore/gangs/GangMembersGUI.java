/*
 * Opens the members menu of the player's own gang: one player head per member, owned by that
 * member, with role and online state in its lore. GangGUIListener handles its clicks (holder id
 * "gang-members"): it reads the head's owning player to open the manage menu.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class GangMembersGUI {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangMembersGUI(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    public void openMembersGUI(Player player) {
        Gang gang = gangManager.getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return;
        }

        FileConfiguration gangSettings = plugin.getGangSettings();
        List<UUID> members = gang.getMembers();
        // One row per nine members, at most six rows.
        int size = Math.min(54, (members.size() + 8) / 9 * 9);
        // E.g. 10 members give (10 + 8) / 9 * 9 = 18 slots, while 60 members would give 63, capped
        // at 54.
        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-members"), size,
                MessageUtils.colorize(gangSettings.getString("Gang_GUI_MEMBERS.Title")));

        // Made once outside the loop and used only for its role colouring.
        GangManageMemberGUI manageGUI = new GangManageMemberGUI(plugin, gangManager);
        // The i < size bound stops at 54 heads, so members past the 54th are not shown.
        for (int i = 0; i < members.size() && i < size; i++) {
            OfflinePlayer member = Bukkit.getOfflinePlayer(members.get(i));
            // getName can be null for a player the server has no name for, so Unknown is shown
            // instead.
            String name = member.getName() != null ? member.getName() : "Unknown";
            String role = manageGUI.getColoredRole(gangManager.getRole(member.getUniqueId(), gang));
            // The status text is whatever Online or Offline holds in the gang settings, chosen by
            // isOnline when the menu opens.
            String status = gangSettings.getString(member.isOnline() ? "Gang_GUI_MEMBERS.Online" : "Gang_GUI_MEMBERS.Offline");

            List<String> lore = new ArrayList<>();
            for (String line : gangSettings.getStringList("Gang_GUI_MEMBERS.Lore")) {
                // Every lore line gets both placeholders replaced; lines without them pass through
                // unchanged.
                lore.add(line.replace("{role}", role).replace("{status}", status));
            }

            ItemStack head = new ItemBuilder(Material.PLAYER_HEAD)
                    .setName(gangSettings.getString("Gang_GUI_MEMBERS.Head_Name").replace("{player}", name))
                    .setLore(lore)
                    .build();
            SkullMeta meta = (SkullMeta) head.getItemMeta();
            // The owner is set on the skull meta after build; it gives the head the member's skin
            // and identifies the member on click.
            meta.setOwningPlayer(member);
            head.setItemMeta(meta);
            // Slot index equals member index, so heads keep the order of getMembers.
            inv.setItem(i, head);
        }

        player.openInventory(inv);
    }
}
