/*
 * The gang island menu (/gang upgrades): one item per upgrade the Gang holds (island size, max
 * members, unlocked drug level, shop unlock), each showing its level, value and next cost, and an
 * entry to the gang shop. Items, slots and steps come from Gang_Upgrades in gangsettings.yml: the
 * Steps list of an upgrade holds the Value and Cost of levels 2, 3, ... in order, level 1 being
 * the gang's starting value. GangMainGUIListener handles the clicks (holder id "gang-main").
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
import org.bukkit.inventory.ItemStack;

public class GangMainGUI {

    /** Upgrade keys: the sections under Gang_Upgrades and the names of the gang's upgrade levels. */
    static final List<String> UPGRADES = List.of("Island_Size", "Max_Members", "Drug_Level", "Shop_Unlock");

    private final GangManager gangManager;
    private final FileConfiguration gangSettings;

    public GangMainGUI(GangManager gangManager, FileConfiguration gangSettings) {
        this.gangManager = gangManager;
        this.gangSettings = gangSettings;
    }

    public void open(Player player) {
        Gang gang = gangManager.getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return;
        }

        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-main"), 27,
                MessageUtils.colorize(gangSettings.getString("Gang_Upgrades.Title")));

        ItemStack filler = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setName(" ").build();
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        String maxText = gangSettings.getString("Gang_Upgrades.Max_Text");
        for (String key : UPGRADES) {
            String path = "Gang_Upgrades." + key;
            int level = gang.getUpgradeLevel(key);
            int maxLevel = gangSettings.getMapList(path + ".Steps").size() + 1;
            Map<?, ?> next = nextStep(gangSettings, gang, key);

            List<String> lore = new ArrayList<>();
            for (String line : gangSettings.getStringList(path + ".Lore")) {
                lore.add(line
                        .replace("{level}", String.valueOf(level))
                        .replace("{max_level}", String.valueOf(maxLevel))
                        .replace("{value}", currentValue(gang, key))
                        .replace("{next_value}", next != null ? next.get("Value").toString() : maxText)
                        .replace("{cost}", next != null ? NumberFormatUtils.compact(cost(next)) : maxText));
            }
            inv.setItem(gangSettings.getInt(path + ".Slot"), createItem(path, lore));
        }

        inv.setItem(gangSettings.getInt("Gang_Upgrades.Shop.Slot"),
                createItem("Gang_Upgrades.Shop", gangSettings.getStringList("Gang_Upgrades.Shop.Lore")));

        player.openInventory(inv);
    }

    private ItemStack createItem(String path, List<String> lore) {
        Material mat = Material.matchMaterial(gangSettings.getString(path + ".Item"));
        return new ItemBuilder(mat != null ? mat : Material.BARRIER)
                .setName(gangSettings.getString(path + ".Name"))
                .setLore(lore)
                .build();
    }

    /** The step the gang buys next for an upgrade, or null when it is at the top level. */
    static Map<?, ?> nextStep(FileConfiguration gangSettings, Gang gang, String key) {
        List<Map<?, ?>> steps = gangSettings.getMapList("Gang_Upgrades." + key + ".Steps");
        int level = gang.getUpgradeLevel(key);
        return level <= steps.size() ? steps.get(level - 1) : null;
    }

    static int cost(Map<?, ?> step) {
        return Integer.parseInt(step.get("Cost").toString());
    }

    /** The gang's current value of an upgrade. */
    static String currentValue(Gang gang, String key) {
        return String.valueOf(switch (key) {
            case "Island_Size" -> gang.getIslandSize();
            case "Max_Members" -> gang.getMaxMembers();
            case "Drug_Level" -> gang.getUnlockedDrugs();
            default -> gang.hasUnlockedShop();
        });
    }
}
