/*
 * Handles clicks in inventories whose holder is a GUIHolder and sends each one to a branch chosen
 * by the holder's id: "gang-info", "gang-members" or "gang-manage:<uuid>". Any click on a
 * non-empty slot while such an inventory is open is cancelled, so items cannot be taken. Buttons
 * are told apart by display name compared with configured titles, by the skull's owning player, or
 * by material. Each action opens the next GUI or calls the gang manager, and the clicker's gang
 * and role are looked up again on every click. The constructor registers the listener itself.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

public class GangGUIListener implements Listener {

	private final TrustPrisonCore plugin;
	 private final GangManager gangManager;

	 public GangGUIListener(TrustPrisonCore plugin, GangManager gangManager) {
	     this.plugin = plugin;
	     this.gangManager = gangManager;
	     Bukkit.getPluginManager().registerEvents(this, plugin);
	 }


    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // The holder of the top inventory is checked, so clicks in the player's own inventory
        // while a gang GUI is open pass this test too.
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;

        ItemStack clicked = event.getCurrentItem();
        // Clicks on empty slots return here, before the cancel, and so stay uncancelled.
        if (clicked == null || clicked.getType() == Material.AIR) return;
        

        String id = holder.getId();
        event.setCancelled(true);

        // --- Gang Info GUI ---
        if (id.equals("gang-info")) {
            if (clicked.hasItemMeta() && clicked.getItemMeta().hasDisplayName()) {
                String name = clicked.getItemMeta().getDisplayName();

                // Members button
                String membersTitle = plugin.getGangSettings().getString("Gang_GUI_MEMBERS.Title", "&eGang Members")
                        .replace("&", "§");
                if (name.equalsIgnoreCase(membersTitle)) {
                    new GangMembersGUI(plugin, gangManager).openMembersGUI(player);
                    return;
                }

                // Value button
                String valueTitle = plugin.getGangSettings().getString("Gang_GUI.Value_Title", "&bGang Value")
                        .replace("&", "§");
                if (name.equalsIgnoreCase(valueTitle)) {
                    // The value button always shows the clicker's own gang.
                    Gang gang = gangManager.getPlayerGang(player.getUniqueId());
                    if (gang == null) {
                        player.closeInventory();
                        player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                        return;
                    }
                    new GangValueGUI(plugin, gangManager).openValueGUI(player, gang);
                    return;
                }
            }
        }

        // --- Members GUI ---
        else if (id.equals("gang-members")) {
            // A clicker who has left their gang has the GUI closed instead of acting on stale
            // contents.
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.closeInventory();
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return;
            }

            if (clicked.getType() == Material.PLAYER_HEAD && clicked.hasItemMeta()) {
                SkullMeta meta = (SkullMeta) clicked.getItemMeta();
                if (meta == null || meta.getOwningPlayer() == null) return;

                OfflinePlayer target = meta.getOwningPlayer();
                UUID targetId = target.getUniqueId();

                // Prevent clicking your own head
                if (targetId.equals(player.getUniqueId())) {
                    player.sendMessage(MessageUtils.get(player, "gang.gang-own-head-click"));
                    return;
                }

                // Only a right-click opens member management; a left-click on another head does
                // nothing.
                if (event.isRightClick()) {
                    // Open Manage GUI for other members
                    new GangManageMemberGUI(plugin, gangManager).openManageGUI(player, targetId, gang);
                }
            }
        }

        // --- Manage Member GUI ---
        else if (id.startsWith("gang-manage:")) {
            // The text after the colon is parsed as a UUID; an id that is not a valid UUID would
            // make fromString throw.
            UUID targetId = UUID.fromString(id.split(":")[1]);
            OfflinePlayer target = Bukkit.getOfflinePlayer(targetId);
            Gang gang = gangManager.getPlayerGang(player.getUniqueId());
            if (gang == null) {
                player.closeInventory();
                player.sendMessage(MessageUtils.get(player, "gang.not-in"));
                return;
            }

            // The clicker's role decides which buttons are allowed; promote, demote and kick also
            // need the target ranked below the clicker (for kick, removePlayer checks it).
            String playerRole = gangManager.getRole(player.getUniqueId(), gang);

            switch (clicked.getType()) {
                case AMETHYST_SHARD -> { // Promote
                    if (!gangManager.hasPermission(playerRole, "trustprison.gangs.manage.promote")) {
                        player.sendMessage(MessageUtils.get(player, "gang.no-permission-promote"));
                        return;
                    }

                    // Compared with "Leader" ignoring case; a target already at that role, or one
                    // whose next role would reach the clicker's own, is refused before any
                    // promotion is tried.
                    if (gangManager.getRole(targetId, gang).equalsIgnoreCase("Leader")
                            || gangManager.getRankIndex(gangManager.getRole(targetId, gang)) + 1 >= gangManager.getRankIndex(playerRole)) {
                        player.sendMessage(MessageUtils.get(player, "gang.promote-fail-highest"));
                        return;
                    }

                    // After a success the role is read again for the message, and the GUI is
                    // reopened so it shows the new role.
                    if (gangManager.promoteMember(gang, targetId)) {
                        String newRole = gangManager.getRole(targetId, gang);
                        String coloredRole = new GangManageMemberGUI(plugin, gangManager).getColoredRole(newRole);
                        player.sendMessage(MessageUtils.get(player, "gang.promote-success")
                                .replace("{player}", target.getName())
                                .replace("{role}", coloredRole));
                        // The target is notified only while online, because getPlayer is needed to
                        // send the message.
                        if (target.isOnline()) {
                            target.getPlayer().sendMessage(MessageUtils.get(target.getPlayer(), "gang.promote-notify")
                                    .replace("{player}", player.getName())
                                    .replace("{role}", coloredRole));
                        }
                        new GangManageMemberGUI(plugin, gangManager).openManageGUI(player, targetId, gang);
                    } else {
                        player.sendMessage(MessageUtils.get(player, "gang.promote-fail-highest"));
                    }
                }

                case COAL -> { // Demote
                    // A target at or above the clicker's own rank is refused like a missing permission.
                    if (!gangManager.hasPermission(playerRole, "trustprison.gangs.manage.demote")
                            || gangManager.getRankIndex(gangManager.getRole(targetId, gang)) >= gangManager.getRankIndex(playerRole)) {
                        player.sendMessage(MessageUtils.get(player, "gang.no-permission-demote"));
                        return;
                    }

                    // Compared with "Recruit" ignoring case; a target already at that role is
                    // refused before any demotion is tried.
                    if (gangManager.getRole(targetId, gang).equalsIgnoreCase("Recruit")) {
                        player.sendMessage(MessageUtils.get(player, "gang.demote-fail-lowest"));
                        return;
                    }

                    if (gangManager.demoteMember(gang, targetId)) {
                        String newRole = gangManager.getRole(targetId, gang);
                        String coloredRole = new GangManageMemberGUI(plugin, gangManager).getColoredRole(newRole);
                        player.sendMessage(MessageUtils.get(player, "gang.demote-success")
                                .replace("{player}", target.getName())
                                .replace("{role}", coloredRole));
                        if (target.isOnline()) {
                            target.getPlayer().sendMessage(MessageUtils.get(target.getPlayer(), "gang.demote-notify")
                                    .replace("{player}", player.getName())
                                    .replace("{role}", coloredRole));
                        }
                        new GangManageMemberGUI(plugin, gangManager).openManageGUI(player, targetId, gang);
                    } else {
                        player.sendMessage(MessageUtils.get(player, "gang.demote-fail-lowest"));
                    }
                }

                case REDSTONE -> { // Kick
                    if (!gangManager.hasPermission(playerRole, "trustprison.gangs.manage.kick")) {
                        player.sendMessage(MessageUtils.get(player, "gang.no-permission-kick"));
                        return;
                    }

                    // removePlayer needs the online Player (it messages and may teleport the
                    // target), so an offline target fails like a false result.
                    if (target.getPlayer() == null || !gangManager.removePlayer(player, target.getPlayer())) {
                        player.sendMessage(MessageUtils.get(player, "gang.kick-fail"));
                    }
                }
                default -> {
                }
            }
        }
    }
}
