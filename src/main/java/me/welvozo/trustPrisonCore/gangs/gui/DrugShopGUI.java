/*
 * The twin of ValueShopGUI for the Drugs category: builds a six-row gang drug shop page with a
 * glass border, the configured drugs whose Page matches (display items carry the drug_id tag),
 * and previous, close and next buttons at 48, 49 and 50. ShopGUIListener recognises the holder
 * id drug_shop_page followed by the page number.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.utils.DrugUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class DrugShopGUI {

    private final TrustPrisonCore plugin;

    public DrugShopGUI(TrustPrisonCore plugin) {
        this.plugin = plugin;
    }

    /** Opens the gang Drug shop for a given page. */
    public void open(Player player, Gang gang, int page) {
        String title = plugin.getGangSettings().getString("gang_shop.Categories.Drugs.Title")
                .replace("{page}", String.valueOf(page));
        Inventory inv = Bukkit.createInventory(new GUIHolder("drug_shop_page" + page), 54, MessageUtils.colorize(title));

        // Border on rows 0 and 5 and columns 0 and 8, leaving the navigation slots free
        ItemStack border = new ItemBuilder(Material.GRAY_STAINED_GLASS_PANE)
                .setName(" ")
                .build();
        for (int i = 0; i < 54; i++) {
            int row = i / 9;
            int col = i % 9;
            if ((row == 0 || row == 5 || col == 0 || col == 8) && i != 48 && i != 49 && i != 50) {
                inv.setItem(i, border);
            }
        }

        ConfigurationSection drugs = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Drugs.Items");

        if (drugs != null) {
            for (String key : drugs.getKeys(false)) {
                ConfigurationSection sec = drugs.getConfigurationSection(key);
                if (sec == null) continue;
                if (sec.getInt("Page", 1) != page) continue;

                int slot = sec.getInt("Slot", -1);
                if (slot < 0) continue;

                inv.setItem(slot, DrugUtil.createShopDisplayDrug(key, sec));
            }
        }

        // Navigation buttons
        inv.setItem(48, new ItemBuilder(Material.PAPER).setName("§ePrevious Page").build());
        inv.setItem(49, new ItemBuilder(Material.BARRIER).setName("§cClose").build());
        inv.setItem(50, new ItemBuilder(Material.PAPER).setName("§eNext Page").build());

        player.openInventory(inv);
    }
}
