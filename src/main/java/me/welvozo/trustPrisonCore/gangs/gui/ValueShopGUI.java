/*
 * Builds and opens a six-row gang value shop inventory for one page, made of a glass border, the
 * configured Value items whose Page matches, and previous, close and next buttons. The holder id,
 * value_shop_page followed by the page number, is what ShopGUIListener uses to recognise clicks
 * and work out the page.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class ValueShopGUI {

    private final TrustPrisonCore plugin;

    public ValueShopGUI(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    /** Opens the gang Value shop popup for a given page. */
    public void open(Player player, Gang gang, int page) {

        Inventory inv = Bukkit.createInventory(
                new GUIHolder("value_shop_page" + page),
                54,
                "§bGang Value Shop (Page " + page + ")"
        );

        // Border layout, leaving the navigation slots free
        ItemStack border = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .setName(" ")
                .build();

        for (int i = 0; i < 54; i++) {
            int row = i / 9;
            int col = i % 9;
            // Rows 0 and 5 and columns 0 and 8 form the frame. For example, slot 45 is row 5,
            // column 0 and gets a pane, while 48 to 50 in the bottom row are left free for the
            // buttons.
            if (row == 0 || row == 5 || col == 0 || col == 8) {
                if (i != 48 && i != 49 && i != 50) {
                    inv.setItem(i, border);
                }
            }
        }

        ConfigurationSection values = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Value.Items");

        if (values != null) {
            for (String key : values.getKeys(false)) {
                ConfigurationSection sec = values.getConfigurationSection(key);
                if (sec == null) continue;

                int itemPage = sec.getInt("Page", 1);
                if (itemPage != page) continue;

                int slot = sec.getInt("Slot", -1);
                // Items without a Slot are not shown. Items are placed after the border, so a
                // configured slot on the frame replaces its pane.
                if (slot < 0) continue;

                inv.setItem(slot, me.welvozo.trustPrisonCore.gangs.utils.ValueUtil.createShopDisplayItem(key, sec));
            }
        }

        // Navigation buttons
        inv.setItem(48, new ItemBuilder(Material.PAPER).setName("§ePrevious Page").build());
        // The previous button is always shown, even on page 1, where clicking it matches no shop
        // item and does nothing.
        inv.setItem(49, new ItemBuilder(Material.BARRIER).setName("§cClose").build());
        inv.setItem(50, new ItemBuilder(Material.PAPER).setName("§eNext Page").build());

        player.openInventory(inv);
    }
}
