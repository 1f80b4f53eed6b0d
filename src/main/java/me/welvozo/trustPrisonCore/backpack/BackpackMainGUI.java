/*
 * Builds and opens the 27-slot main backpack menu. A red pane filler goes in every slot, then
 * three items are placed: a book at slot 10, a chest listing the stored blocks at slot 13, and a
 * sunflower at slot 16. Names and lore come from the message file. The chest lore is read from
 * BackpackDataManager when the menu opens and is not refreshed while it stays open. The click
 * listeners dispatch on these materials, so changing an item's material changes what a click on it
 * does.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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

public class BackpackMainGUI {

    public static void openMainBackpackMenu(TrustPrisonCore plugin, Player player) {
        // BackpackMainGUIListener compares the view title against this same raw message, so the
        // title here and the one it checks come from one key.
        Inventory gui = Bukkit.createInventory(null, 27, MessageUtils.getRaw("backpack-main-gui.title"));

        // Фоновий блок
        ItemStack filler = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta fillerMeta = filler.getItemMeta();
        fillerMeta.setDisplayName(" ");
        filler.setItemMeta(fillerMeta);
        // The filler has a blank name, so it carries item meta. The listeners' hasItemMeta check
        // therefore passes for filler clicks too.
        for (int i = 0; i < gui.getSize(); i++) gui.setItem(i, filler);

        // Книга
        ItemStack enchants = new ItemStack(Material.BOOK);
        ItemMeta enchantsMeta = enchants.getItemMeta();
        enchantsMeta.setDisplayName(MessageUtils.getRaw("backpack-main-gui.enchants-name"));
        enchantsMeta.setLore(List.of(MessageUtils.getRaw("backpack-main-gui.enchants-description")));
        enchants.setItemMeta(enchantsMeta);
        gui.setItem(10, enchants);

        // Сундучок — STORAGE
        ItemStack storage = new ItemStack(Material.CHEST);
        ItemMeta storageMeta = storage.getItemMeta();
        storageMeta.setDisplayName(MessageUtils.getRaw("backpack-main-gui.storage-name"));

        BackpackDataManager data = plugin.getBackpackDataManager();
        UUID uuid = player.getUniqueId();
        Map<Material, Integer> stored = data.getStoredBlocks(uuid);

        List<String> storageLore = new ArrayList<>();

        // An empty map produces a single "storage empty" line instead of a list.
        if (stored.isEmpty()) {
            storageLore.add(MessageUtils.getRaw("backpack-main-gui.storage-empty"));
        } else {
            // Each material gets one line, for example "STONE: 640", with the enum name in yellow.
            // Lines follow the map's iteration order.
            stored.forEach((mat, count) ->
                    storageLore.add(ChatColor.YELLOW + mat.name() + ChatColor.GRAY + ": " + count));
        }

        storageMeta.setLore(storageLore);
        storage.setItemMeta(storageMeta);
        gui.setItem(13, storage);

        // Соняшник — SELL
        ItemStack sell = new ItemStack(Material.SUNFLOWER);
        ItemMeta sellMeta = sell.getItemMeta();
        sellMeta.setDisplayName(MessageUtils.getRaw("backpack-main-gui.sell-name"));
        sellMeta.setLore(List.of(MessageUtils.getRaw("backpack-main-gui.sell-description")));
        sell.setItemMeta(sellMeta);
        gui.setItem(16, sell);
        // The inventory is opened only after every slot has been filled.
        player.openInventory(gui);
    }
}
