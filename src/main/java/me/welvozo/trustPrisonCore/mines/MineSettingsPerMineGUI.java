/*
 * Builds a 36-slot chest menu titled "Settings for <mine>" that shows one mine's reset options as
 * read from the plugin's mines config. open refuses "Global", frames the inventory with black
 * panes through fillBase, then lets reloadGUI paint the option buttons. reloadGUI reads the config
 * afresh on each call, so the click listener calls it again after every change to repaint the open
 * menu. Each button is lime dye when its option is on and gray dye when it is off.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.ArrayList;
import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class MineSettingsPerMineGUI {

    public static void open(TrustPrisonCore plugin, Player player, String mineName) {
        // "Global" in any letter case is refused before any inventory is built.
        if (mineName.equalsIgnoreCase("Global")) {
            player.sendMessage(ChatColor.RED + "Global is not a mine.");
            return;
        }

        // A null holder and the "Settings for " title prefix are what the click listener checks to
        // recognise this menu, and it cuts the mine name back out of the title.
        Inventory gui = Bukkit.createInventory(null, 36, ChatColor.AQUA + "Settings for " + mineName);
        fillBase(gui);
        reloadGUI(player, gui, mineName, plugin);
        player.openInventory(gui);
    }

    public static void reloadGUI(Player player, Inventory gui, String mineName, TrustPrisonCore plugin) {
        FileConfiguration config = plugin.getMinesConfig();

        String timerPath = "mines." + mineName + ".MineSettings.Time_Reset";
        String percentPath = "mines." + mineName + ".MineSettings.Percentage_Reset";
        String slowPath = "mines." + mineName + ".MineSettings.Slow_Reset";
        String fastPath = "mines." + mineName + ".MineSettings.Fast_Reset";

        // Timer and percentage count as on whenever the key exists, so a stored 0 still shows
        // lime; turning them off means setting the key to null.
        Integer timerValue = config.contains(timerPath) ? config.getInt(timerPath) : null;
        Integer percentValue = config.contains(percentPath) ? config.getInt(percentPath) : null;
        // Slow and fast are plain booleans that read as off when the key is missing.
        boolean slowEnabled = config.getBoolean(slowPath, false);
        boolean fastEnabled = config.getBoolean(fastPath, false);

        // Set button items
        gui.setItem(10, createOption(
                "&dTimer Mine Reset",
                "&7Resets mine with a &dtimer &7(in seconds)",
                timerValue != null ? "&7(Takes " + timerValue + "s to reset)" : null,
                timerValue != null
        ));

        gui.setItem(11, createOption(
                "&dPercentage Mine Reset",
                "&7Resets mine based on &dpercentage",
                percentValue != null ? "&7(Percentage " + percentValue + "% destroyed for reset)" : null,
                percentValue != null
        ));

        gui.setItem(12, createOption(
                "&dSlow Mine Reset",
                "&7Resets mine &dslower &7(less resources needed)",
                null,
                slowEnabled
        ));

        gui.setItem(13, createOption(
                "&dFast Mine Reset",
                "&7Resets mine &dfaster &7(more resources needed)",
                null,
                fastEnabled
        ));

        // Slots 14 to 25 get placeholders, except 17 (17 % 9 == 8) and 18 (18 % 9 == 0), which are
        // border slots fillBase already filled; this leaves ten placeholders.
        for (int i = 14; i <= 25; i++) {
            if (i == 17 || i == 18) continue;
            gui.setItem(i, createOption("&cComing Soon", "&7Future feature", null, false));
        }

        player.updateInventory();
    }

    private static void fillBase(Inventory gui) {
        ItemStack filler = new ItemStack(Material.BLACK_STAINED_GLASS_PANE);
        ItemMeta fm = filler.getItemMeta();
        fm.setDisplayName(" ");
        filler.setItemMeta(fm);

        for (int i = 0; i < gui.getSize(); i++) {
            // Fills the top row (0-8), the bottom row (27-35), the left column (i % 9 == 0) and
            // the right column (i % 9 == 8); slot 10 gives 10 % 9 = 1, so it stays free for a
            // button.
            if (i < 9 || i >= 27 || i % 9 == 0 || i % 9 == 8) {
                gui.setItem(i, filler);
            }
        }
    }

    /**
     * Lore gets one line, or two when extraLore is non-null, and '&' codes are translated in every
     * string.
     */
    private static ItemStack createOption(String name, String baseLore, String extraLore, boolean enabled) {
        ItemStack item = new ItemStack(enabled ? Material.LIME_DYE : Material.GRAY_DYE);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', name));
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.translateAlternateColorCodes('&', baseLore));
        if (extraLore != null) lore.add(ChatColor.translateAlternateColorCodes('&', extraLore));
        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }
}
