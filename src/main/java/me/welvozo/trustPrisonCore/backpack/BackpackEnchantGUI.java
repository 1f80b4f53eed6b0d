/*
 * Builds and opens a 27-slot chest menu that shows the player's three backpack enchants (autosell,
 * capacity, sell multiplier) with their levels and next upgrade costs. Each entry reads its
 * current level from BackpackDataManager. It reads the max level and per-level cost from the
 * plugin config under backpackenchants. It then passes these to createEnchantItem, which turns
 * them into a named item with lore. The menu title comes from the message file, and the items only
 * display values.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class BackpackEnchantGUI {

    public static void openEnchantMenu(TrustPrisonCore plugin, Player player) {
        Inventory gui = Bukkit.createInventory(null, 27, MessageUtils.getRaw("backpack-enchant-gui.title"));

        UUID uuid = player.getUniqueId();
        BackpackDataManager data = plugin.getBackpackDataManager();
        // The currency only chooses the symbol shown next to costs (see getSymbol). If the key is
        // absent, "tokens" is used, which shows the token symbol.
        String currency = plugin.getConfig().getString("backpackenchants.currency", "tokens");

        // Фоновий блок
        ItemStack filler = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // Every slot gets the blank filler first, so the three enchant items at slots 11, 13 and
        // 15 of the middle row overwrite it.
        for (int i = 0; i < gui.getSize(); i++) gui.setItem(i, filler);

        // AutoSell
        int autoLevel = data.getEnchantLevel(uuid, "autosell");
        int autoMax = plugin.getConfig().getInt("backpackenchants.autosell.max-level", 1);
        // The cost is looked up for the next level. At level 0 this reads cost-per-level.1. A
        // missing key gives -1, which makes createEnchantItem show the max-level line.
        int autoCost = getCost(plugin, "autosell", autoLevel + 1);
        // AutoSell passes no extra lore, so its item has no effect section.
        gui.setItem(11, createEnchantItem(
                plugin,
                Material.HOPPER,
                "&cAutoSell", // колір задано кодом у назві
                "backpack-enchant-gui.autosell-description",
                autoLevel,
                autoMax,
                autoCost,
                currency
        ));

        // Capacity
        int capLevel = data.getEnchantLevel(uuid, "capacity");
        int capMax = plugin.getConfig().getInt("backpackenchants.capacity.max-level", 5);
        int capCost = getCost(plugin, "capacity", capLevel + 1);
        // For example, level 2 with capacity.levels.2 set to 500 gives "Level 2: 500 blocks". A
        // level with no configured entry shows 0 blocks.
        String capEffect = "Level " + capLevel + ": " + getCapacity(plugin, capLevel) + " blocks";
        gui.setItem(13, createEnchantItem(
                plugin,
                Material.CHEST,
                "&eCapacity",
                "backpack-enchant-gui.capacity-description",
                capLevel,
                capMax,
                capCost,
                currency,
                capEffect
        ));

        // Sell Multiplier
        int multLevel = data.getEnchantLevel(uuid, "sell-multiplier");
        int multMax = plugin.getConfig().getInt("backpackenchants.sell-multiplier.max-level", 3);
        int multCost = getCost(plugin, "sell-multiplier", multLevel + 1);
        // A level with no configured multiplier shows x1.0.
        String multEffect = "Level " + multLevel + ": x" + getMultiplier(plugin, multLevel);
        gui.setItem(15, createEnchantItem(
                plugin,
                Material.EXPERIENCE_BOTTLE,
                "&bSell Multiplier",
                "backpack-enchant-gui.sell-multiplier-description",
                multLevel,
                multMax,
                multCost,
                currency,
                multEffect
        ));

        player.openInventory(gui);
    }

    /**
     * The name becomes the given name plus a gray level suffix, for example "&eCapacity &7(Level
     * 2/5)", with & codes translated. The lore is built in this order: gray description, then
     * optional yellow extra lines after a blank, then a blank, then either the upgrade block or
     * the max-level line.
     */
    private static ItemStack createEnchantItem(
            TrustPrisonCore plugin,
            Material material,
            String name,               // повний рядок з кольоровими кодами &
            String descriptionPath,    // шлях до рядка опису
            int level,
            int maxLevel,
            int nextCost,
            String currency,
            String... extraLore
    ) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName(ChatColor.translateAlternateColorCodes(
                '&',
                name + " &7(Level " + level + "/" + maxLevel + ")"
        ));

        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + MessageUtils.getRaw(descriptionPath));
        // With no extra arguments the varargs array is empty, so the blank line and the effect
        // lines are both skipped.
        if (extraLore != null && extraLore.length > 0) {
            lore.add("");
            for (String line : extraLore) {
                lore.add(ChatColor.YELLOW + line);
            }
        }

        lore.add("");
        // The upgrade block needs both room to level up and a positive cost. A missing or zero
        // cost shows the max-level line even when level is below maxLevel.
        if (level < maxLevel && nextCost > 0) {
            // The cost line is the raw message followed by the currency symbol and the number, for
            // example "$1500". Unlike the next three lines, it is not passed through & code
            // translation.
            lore.add(ChatColor.GREEN + MessageUtils.getRaw("backpack-enchant-gui.upgrade-cost") + getSymbol(currency) + nextCost);
            lore.add(ChatColor.translateAlternateColorCodes('&',
                    MessageUtils.getRaw("backpack-enchant-gui.separator")));
            lore.add(ChatColor.translateAlternateColorCodes('&',
                    MessageUtils.getRaw("backpack-enchant-gui.upgrade-single")));
            lore.add(ChatColor.translateAlternateColorCodes('&',
                    MessageUtils.getRaw("backpack-enchant-gui.upgrade-all")));
        } else {
            lore.add(ChatColor.RED + MessageUtils.getRaw("backpack-enchant-gui.max-level-reached"));
        }

        meta.setLore(lore);
        item.setItemMeta(meta);
        return item;
    }

    private static String getSymbol(String currency) {
        // The comparison ignores case, so "Money" also gives "$". Any other value shows the token
        // symbol.
        return currency.equalsIgnoreCase("money") ? "$" : "⛁";
    }

    private static int getCost(TrustPrisonCore plugin, String enchant, int level) {
        // This reads keys such as backpackenchants.capacity.cost-per-level.3. The -1 default marks
        // a level with no configured cost.
        return plugin.getConfig().getInt("backpackenchants." + enchant + ".cost-per-level." + level, -1);
    }

    private static int getCapacity(TrustPrisonCore plugin, int level) {
        return plugin.getConfig().getInt("backpackenchants.capacity.levels." + level, 0);
    }

    private static double getMultiplier(TrustPrisonCore plugin, int level) {
        return plugin.getConfig().getDouble("backpackenchants.sell-multiplier.levels." + level, 1.0);
    }
}
