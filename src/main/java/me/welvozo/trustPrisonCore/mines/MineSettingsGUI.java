/*
 * The paged list of mines behind "Mine Settings" in /mines settings. Its title is
 * "Mine Settings (Page p/m)", which MineSettingsGUIListener parses; each mine is an item named with
 * its exact mines.yml key, PAPER items named "Previous" and "Next" turn the page and a BARRIER
 * closes it. No other item is named, because the listener opens any other named item as a mine.
 * MineShopsGUI builds its list with the same openPaged.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.ArrayList;
import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MineSettingsGUI {

    static final int PER_PAGE = 45;

    public static void open(TrustPrisonCore plugin, Player player, int page) {
        openPaged(plugin, player, "&cMine Settings", page, Material.STONE, "&7Click to configure &asettings");
    }

    /** Opens page (kept within 1..m) of the mines, 45 a page, with the page buttons in the last row. */
    static void openPaged(TrustPrisonCore plugin, Player player, String title, int page, Material icon, String lore) {
        List<String> mines = new ArrayList<>();
        ConfigurationSection section = plugin.getMinesConfig().getConfigurationSection("mines");
        if (section != null) {
            for (String key : section.getKeys(false)) {
                if (!key.equalsIgnoreCase("Global")) mines.add(key); // settings node, not a mine
            }
        }
        int pages = Math.max(1, (mines.size() + PER_PAGE - 1) / PER_PAGE);
        page = Math.max(1, Math.min(page, pages));

        Inventory gui = Bukkit.createInventory(null, 54, MessageUtils.colorize(title + " (Page " + page + "/" + pages + ")"));
        for (int slot = 0, i = (page - 1) * PER_PAGE; slot < PER_PAGE && i < mines.size(); slot++, i++) {
            gui.setItem(slot, item(icon, "&b" + mines.get(i), lore));
        }
        if (page > 1) gui.setItem(45, item(Material.PAPER, "&ePrevious", "&7Page " + (page - 1)));
        gui.setItem(49, item(Material.BARRIER, "&cClose", null));
        if (page < pages) gui.setItem(53, item(Material.PAPER, "&eNext", "&7Page " + (page + 1)));
        player.openInventory(gui);
    }

    private static ItemStack item(Material material, String name, String lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize(name));
        if (lore != null) meta.setLore(List.of(MessageUtils.colorize(lore)));
        item.setItemMeta(meta);
        return item;
    }
}
