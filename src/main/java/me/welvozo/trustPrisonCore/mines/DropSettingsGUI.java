/*
 * The Drop Settings menu behind the hopper in /mines settings: title "Drop Settings", no holder,
 * one dye named "Pouch Drops" that shows mines.Global.pouch-drops-enabled (LIME_DYE on, GRAY_DYE
 * off). DropSettingsGUIListener toggles the setting and calls reloadGUI to redraw the dye.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class DropSettingsGUI {

    public static void open(TrustPrisonCore plugin, Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, MessageUtils.colorize("&dDrop Settings"));

        // Black glass background
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, filler);
        }

        reloadGUI(plugin, gui);
        player.openInventory(gui);
    }

    public static void reloadGUI(TrustPrisonCore plugin, Inventory gui) {
        boolean enabled = plugin.getMinesConfig().getBoolean("mines.Global.pouch-drops-enabled", false);
        ItemStack dye = new ItemStack(enabled ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta meta = dye.getItemMeta();
        meta.setDisplayName(MessageUtils.colorize("&dPouch Drops"));
        meta.setLore(List.of(
                MessageUtils.colorize(enabled ? "&7Status: &aEnabled" : "&7Status: &cDisabled"),
                MessageUtils.colorize("&7Click to toggle for &call mines")));
        dye.setItemMeta(meta);
        gui.setItem(13, dye);
    }
}
