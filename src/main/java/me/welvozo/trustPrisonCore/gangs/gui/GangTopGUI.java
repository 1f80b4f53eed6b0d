/*
 * Opens a page of the gangs ranked by value (/gang top [page]): 45 gangs a page with position,
 * name, leader, members and value, and previous, close and next buttons at 48, 49 and 50. A page
 * out of range shows the first or last page. The holder id "gang-top:<page>" lets
 * GangTopGUIListener turn the pages.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;
import me.welvozo.trustPrisonCore.utils.NumberFormatUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public class GangTopGUI {

    private static final int GANGS_PER_PAGE = 45;

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangTopGUI(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    public void openTopGUI(Player player, int page) {
        // Asking for Integer.MAX_VALUE gangs takes every ranked gang, and positions follow the
        // iteration order of the returned map.
        List<Map.Entry<Gang, Integer>> top = new ArrayList<>(gangManager.getTopGangs(Integer.MAX_VALUE).entrySet());
        // Ceiling division with at least one page: 46 gangs give (46 + 44) / 45 = 2 pages, and no
        // gangs give 1.
        int pages = Math.max(1, (top.size() + GANGS_PER_PAGE - 1) / GANGS_PER_PAGE);
        // Clamped: page 0 becomes 1 and page 5 of 2 becomes 2. The holder id below stores the
        // clamped page, so the listener's next and previous start from it.
        page = Math.max(1, Math.min(page, pages));

        FileConfiguration gangSettings = plugin.getGangSettings();
        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-top:" + page), 54,
                MessageUtils.colorize(gangSettings.getString("Gang_Top_GUI.Title").replace("{page}", String.valueOf(page))));

        // Looked up once for all entries; an unknown Item name falls back to a barrier.
        Material mat = Material.matchMaterial(gangSettings.getString("Gang_Top_GUI.Item"));
        // Page 2 covers list indexes 45 to 89, or fewer at the end of the list.
        for (int i = (page - 1) * GANGS_PER_PAGE; i < Math.min(top.size(), page * GANGS_PER_PAGE); i++) {
            Gang gang = top.get(i).getKey();
            // Without a leader, or for a leader with no known name, the lore shows Unknown.
            String leader = gang.getLeader() != null ? Bukkit.getOfflinePlayer(gang.getLeader()).getName() : null;

            List<String> lore = new ArrayList<>();
            for (String line : gangSettings.getStringList("Gang_Top_GUI.Lore")) {
                lore.add(line
                        .replace("{leader}", leader != null ? leader : "Unknown")
                        .replace("{members}", String.valueOf(gang.getMembers().size()))
                        .replace("{value}", NumberFormatUtils.compact(top.get(i).getValue())));
            }

            // i % 45 fills slots 0 to 44 on every page, leaving the bottom row to the buttons; the
            // position is i + 1, so slot 0 of page 2 shows 46.
            inv.setItem(i % GANGS_PER_PAGE, new ItemBuilder(mat != null ? mat : Material.BARRIER)
                    .setName(gangSettings.getString("Gang_Top_GUI.Name")
                            .replace("{position}", String.valueOf(i + 1))
                            .replace("{gang}", gang.getName()))
                    .setLore(lore)
                    .build());
        }

        // Navigation buttons
        inv.setItem(48, new ItemBuilder(Material.PAPER).setName("§ePrevious Page").build());
        inv.setItem(49, new ItemBuilder(Material.BARRIER).setName("§cClose").build());
        // Both page buttons appear even on the first and last page; clicking past the range
        // reopens the same page through the clamp.
        inv.setItem(50, new ItemBuilder(Material.PAPER).setName("§eNext Page").build());

        player.openInventory(inv);
    }
}
