/*
 * The paged list of mines behind "Shop Mines" in /mines settings, titled
 * "Mine Shops (Page p/m)" so that no other mines menu matches it. It is laid out as
 * MineSettingsGUI; MineShopsGUIListener opens a clicked mine's price menu.
 */
package me.welvozo.trustPrisonCore.mines;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Material;
import org.bukkit.entity.Player;

public class MineShopsGUI {

    public static void open(TrustPrisonCore plugin, Player player, int page) {
        MineSettingsGUI.openPaged(plugin, player, "&aMine Shops", page, Material.EMERALD, "&7Click to open the &ashop");
    }
}
