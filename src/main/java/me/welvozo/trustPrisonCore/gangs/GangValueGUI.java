/*
 * Builds a 54-slot menu listing what a gang has stored under "gangs.<key>.value_items" in the data
 * config, with one display item per value id that has a positive count. Each item's lore shows the
 * stored count, the per-item value and the total. It also carries a "#ID:" line that
 * GangValueGUIListener reads back to learn which id was clicked. The gang key is stored as player
 * metadata for that listener, which reopens this menu after each removal to refresh it.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.ArrayList;
import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.metadata.FixedMetadataValue;

/**
 * Displays, in a GUI, the value items (by value id) a gang has stored.
 */
public class GangValueGUI {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangValueGUI(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    public void openValueGUI(Player player, Gang gang) {
        if (gang == null) {
            player.sendMessage("§cGang not found.");
            return;
        }

        String key = gangManager.getGangKey(gang);
        String base = "gangs." + key + ".value_items";
        ConfigurationSection sec = plugin.getDataConfig().getConfigurationSection(base);

        // The GUIHolder id "gang-value" is what the click listener matches to recognise this menu.
        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-value"), 54, ChatColor.AQUA + "Gang Value Items");

        // build border stained glass panes (black)
        ItemStack border = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta bm = border.getItemMeta();
        if (bm != null) { bm.setDisplayName(" "); border.setItemMeta(bm); }

        // Marks the outer ring of the 6x9 grid, which is rows 0 and 5 plus columns 0 and 8,
        // leaving 28 interior slots.
        boolean[] isBorder = new boolean[54];
        for (int i = 0; i < 9; i++) isBorder[i] = true; // top row
        for (int i = 45; i < 54; i++) isBorder[i] = true; // bottom row
        for (int r = 0; r < 6; r++) {
            isBorder[r * 9] = true; // left
            isBorder[r * 9 + 8] = true; // right
        }

        for (int i = 0; i < inv.getSize(); i++) {
            if (isBorder[i]) inv.setItem(i, border);
            else inv.setItem(i, null);
        }

        // store gang key for click handler
        player.setMetadata("gang_value_key", new FixedMetadataValue(plugin, key));

        // With no stored section, the menu opens showing only the border.
        if (sec == null) {
            player.openInventory(inv);
            return;
        }

        // interior slots: rows 1..4, columns 1..7 (inclusive)
        List<Integer> interiorSlots = new ArrayList<>();
        // Row 1 column 1 is slot 10 and row 4 column 7 is slot 43. Items fill these slots left to
        // right, top to bottom.
        for (int row = 1; row <= 4; row++) {
            for (int col = 1; col <= 7; col++) {
                interiorSlots.add(row * 9 + col);
            }
        }

        int idx = 0;
        for (String id : sec.getKeys(false)) {
            int amt = plugin.getDataConfig().getInt(base + "." + id, 0);
            if (amt <= 0) continue;
            // prefer shop display by id
            ConfigurationSection shopSec = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Value.Items." + id);
            ItemStack display;
            if (shopSec != null) display = ValueUtil.createShopDisplayItem(id, shopSec);
            else display = ValueUtil.createValueItemFromId(plugin, id);
            if (display == null) continue;

            // Determine per-item value amount
            int per = 1;
            if (shopSec != null) {
                // "Value" wins over "Amount" when both are set. For example, a Value of 50 with 3
                // stored shows a total of 150.
                if (shopSec.isSet("Value")) per = shopSec.getInt("Value");
                else if (shopSec.isSet("Amount")) per = shopSec.getInt("Amount");
            }
            int total = per * amt;

            ItemMeta meta = display.getItemMeta();
            if (meta != null) {
                List<String> lore = new ArrayList<>();
                lore.add(ChatColor.YELLOW + "Stored: " + ChatColor.WHITE + amt);
                lore.add(ChatColor.YELLOW + "Value per: " + ChatColor.GREEN + NumberFormatUtils.compact(per));
                lore.add(ChatColor.YELLOW + "Total value: " + ChatColor.GREEN + NumberFormatUtils.compact(total));
                lore.add("");
                lore.add(ChatColor.GRAY + "Left-click to remove 1");
                lore.add(ChatColor.GRAY + "Right-click to remove all");

                // This hidden id line is parsed by GangValueGUIListener.extractIdFromLore, so
                // changing its prefix breaks removal by click.
                lore.add(ChatColor.DARK_GRAY + "#ID:" + id);
                meta.setLore(lore);
                display.setItemMeta(meta);
            }

            // Once all 28 interior slots are filled, the remaining ids are not shown.
            if (idx >= interiorSlots.size()) break; // no more interior slots
            inv.setItem(interiorSlots.get(idx), display);
            idx++;
        }

        player.openInventory(inv);
    }
}
