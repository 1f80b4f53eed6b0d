/*
 * Builds and opens a 27-slot gang info inventory. Every slot is first filled with a pane, then the
 * leader item, an optional members item and a value item are placed in fixed slots. The titles,
 * item types and lore lines come from the gang settings, and & color codes are converted with
 * color. The members item appears only when a player views their own gang. The inventory is tagged
 * with a GUIHolder id of "gang-info".
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.ArrayList;
import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class GangInfoGUI {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangInfoGUI(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    /** Open gang info for player’s own gang */
    public void openGangInfo(Player player) {
        // This lookup is for the player's own gang, so the members item is included.
        Gang gang = gangManager.getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.sendMessage("§cYou are not in a gang.");
            return;
        }
        openGangInfoGUI(player, gang, true);
    }

    /** Open gang info for another gang */
    public void openGangInfo(Player player, Gang gang) {
        if (gang == null) {
            player.sendMessage("§cThat gang does not exist.");
            return;
        }
        // Viewing another gang leaves the members item out.
        openGangInfoGUI(player, gang, false);
    }

    private void openGangInfoGUI(Player player, Gang gang, boolean includeMembers) {
        FileConfiguration gangSettings = plugin.getGangSettings();

        // GUI Title
        String title = gangSettings.getString("Gang_GUI.Title", "&eGang Info");
        String leaderItemType = gangSettings.getString("Gang_GUI.Item_Slot", "LEADER_HEAD");
        List<String> loreConfig = gangSettings.getStringList("Gang_GUI.Lore");

        // The holder's "gang-info" id is what identifies this inventory. Its size is 27 slots,
        // which is three rows.
        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-info"), 27, color(title));

        // Filler
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        if (fillerMeta != null) {
            fillerMeta.setDisplayName(" ");
            filler.setItemMeta(fillerMeta);
        }
        // Filling every slot first means only the slots set below differ from the filler.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        // Leader Item
        ItemStack leaderItem = createLeaderItem(gang, leaderItemType, loreConfig);
        // For the player's own gang, the layout is head 12, members 13, value 14. For another gang
        // it is head 13 and value 14, so the head moves into the middle slot.
        int headSlot = includeMembers ? 12 : 13;
        inv.setItem(headSlot, leaderItem);

        // Members Book
        if (includeMembers) {
            String membersItemType = gangSettings.getString("Gang_GUI_MEMBERS.Item_Slot", "BOOK");
            String membersTitle = gangSettings.getString("Gang_GUI_MEMBERS.Title", "&eGang Members");

            // The configured name is uppercased before matching. Unknown names fall back to BOOK.
            Material memberMat = Material.matchMaterial(membersItemType.toUpperCase());
            if (memberMat == null) memberMat = Material.BOOK;

            ItemStack membersItem = new ItemStack(memberMat);
            ItemMeta membersMeta = membersItem.getItemMeta();
            if (membersMeta != null) {
                membersMeta.setDisplayName(color(membersTitle));
                membersMeta.setLore(List.of(color("&7Click to view all members")));
                membersItem.setItemMeta(membersMeta);
            }
            inv.setItem(13, membersItem);
        }

        // Gang Value Item
        String valueTitle = gangSettings.getString("Gang_GUI.Value_Title", "&bGang Value");
        String valueItemType = gangSettings.getString("Gang_GUI.Value_Slot", "EMERALD");

        // Unknown material names fall back to EMERALD.
        Material valueMat = Material.matchMaterial(valueItemType.toUpperCase());
        if (valueMat == null) valueMat = Material.EMERALD;

        ItemStack valueItem = new ItemStack(valueMat);
        ItemMeta valueMeta = valueItem.getItemMeta();
        if (valueMeta != null) {
            valueMeta.setDisplayName(color(valueTitle));

            List<String> lore = new ArrayList<>();
            lore.add(color("&7Click to view stored gang value items"));
            lore.add(color("&7Value: &a" + NumberFormatUtils.compact(gangManager.getGangValue(gang))));
            valueMeta.setLore(lore);

            valueItem.setItemMeta(valueMeta);
        }
        inv.setItem(14, valueItem);

        player.openInventory(inv);
    }

    private ItemStack createLeaderItem(Gang gang, String itemType, List<String> loreConfig) {
        ItemStack leaderItem;

        if (itemType.equalsIgnoreCase("LEADER_HEAD")) {
            leaderItem = new ItemStack(Material.PLAYER_HEAD);
            SkullMeta meta = (SkullMeta) leaderItem.getItemMeta();
            if (meta != null) {
                // Bukkit.getOfflinePlayer returns an object, so leader is null only when the gang
                // has no leader. In that case the skull gets no owner and no display name, and the
                // lore shows "Unknown".
                OfflinePlayer leader = gang.getLeader() != null ? Bukkit.getOfflinePlayer(gang.getLeader()) : null;
                if (leader != null) {
                    meta.setOwningPlayer(leader);
                    // The head's display name reuses the GUI title rather than the gang name.
                    meta.setDisplayName(color(plugin.getGangSettings().getString("Gang_GUI.Title", "&eGang Info")));
                }
                List<String> lore = new ArrayList<>();
                // Each configured lore line has all five placeholders replaced. For example,
                // "&7Members: {Gang_Members_Value}" for a gang of 4 becomes "&7Members: 4" before
                // coloring.
                for (String line : loreConfig) {
                    line = line.replace("{GangName}", gang.getName());
                    line = line.replace("{Gang_Owner}", leader != null ? leader.getName() : "Unknown");
                    line = line.replace("{Gang_Members_Value}", String.valueOf(gang.getMembers().size()));
                    line = line.replace("{Gang_Value}", NumberFormatUtils.compact(gangManager.getGangValue(gang)));
                    line = line.replace("{Gang_Position}", String.valueOf(gangManager.getGangPosition(gang)));
                    lore.add(color(line));
                }
                meta.setLore(lore);
                leaderItem.setItemMeta(meta);
            }
        } else {
            // Any type other than LEADER_HEAD (matched case-insensitively) is looked up as a
            // material, and unknown names fall back to BARRIER.
            Material mat = Material.matchMaterial(itemType.toUpperCase());
            if (mat == null) mat = Material.BARRIER;
            leaderItem = new ItemStack(mat);
            // Same name and lore as the leader head
            ItemMeta head = createLeaderItem(gang, "LEADER_HEAD", loreConfig).getItemMeta();
            ItemMeta meta = leaderItem.getItemMeta();
            if (head != null && meta != null) {
                meta.setDisplayName(head.getDisplayName());
                meta.setLore(head.getLore());
                leaderItem.setItemMeta(meta);
            }
        }

        return leaderItem;
    }

    private String color(String text) {
        // Every & becomes §, including an & that was meant literally. A null input yields an empty
        // string.
        return text != null ? text.replace("&", "§") : "";
    }
}
