/*
 * Shows a player's stored backpack materials in a 54-slot chest view and lets them withdraw by
 * clicking. The opener builds one display stack per material, capped at 64 even when more is
 * stored. The listener recognises the view by comparing colour-stripped titles against the same
 * message key, cancels every click in it, and moves up to 64 of the clicked material into the
 * player's inventory. Stored counts drop by exactly what fit, and then the backpack item is
 * refreshed and the view rebuilt.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class BackpackStorageGUI implements Listener {

    private final TrustPrisonCore plugin;

    public BackpackStorageGUI(TrustPrisonCore plugin) {
        this.plugin = plugin;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    /** Opens storage view */
    public static void openStorageView(TrustPrisonCore plugin, Player player) {

        BackpackDataManager data = plugin.getBackpackDataManager();
        Map<Material, Integer> stored = data.getStoredBlocks(player.getUniqueId());

        // TITLE WITH MESSAGES
        String title = MessageUtils.get(player, "backpack-storage-gui.title");

        // The inventory has no holder, so the click handler can identify it only by its title.
        Inventory gui = Bukkit.createInventory(null, 54, title);

        // VIEW ONLY MATERIALS
        for (Map.Entry<Material, Integer> entry : stored.entrySet()) {
            Material type = entry.getKey();
            int amount = entry.getValue();

            ItemStack item = new ItemStack(type);
            // Display only: 150 stored shows as a stack of 64, while the true count stays in the
            // data manager.
            item.setAmount(Math.min(amount, 64));

            gui.addItem(item);
        }

        player.openInventory(gui);
    }

    @EventHandler
    public void onStorageClick(InventoryClickEvent event) {

        if (!(event.getWhoClicked() instanceof Player player)) return;

        // Colours are stripped on both sides so formatting does not block the match; any other
        // view whose title strips to the same text is handled as this one too.
        String strippedTitle = ChatColor.stripColor(event.getView().getTitle());
        String expectedTitle = ChatColor.stripColor(
                MessageUtils.get(player, "backpack-storage-gui.title")
        );

        // Only handle the storage view
        if (!strippedTitle.equals(expectedTitle)) return;

        // Cancelling before the remaining checks stops items moving in or out, including clicks on
        // empty slots or in the player's own inventory while this view is open.
        event.setCancelled(true);

        ItemStack clicked = event.getCurrentItem();
        if (clicked == null || clicked.getType() == Material.AIR) return;

        UUID uuid = player.getUniqueId();
        Material mat = clicked.getType();

        BackpackDataManager data = plugin.getBackpackDataManager();
        // The amount comes from the store, not the clicked stack, so the 64 display cap does not
        // limit what several clicks can withdraw.
        int storedAmount = data.getStoredBlocks(uuid).getOrDefault(mat, 0);
        if (storedAmount <= 0) return;

        int giveAmount = Math.min(64, storedAmount);

        ItemStack toGive = new ItemStack(mat, giveAmount);
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(toGive);

        // Example: with 150 stored and room for 40, addItem returns 24 of the 64 as leftovers, so
        // 40 are given and 110 stay stored.
        int actuallyGiven = giveAmount - leftovers.values().stream()
                .mapToInt(ItemStack::getAmount).sum();

        // When nothing fit, the store is left as it was and only the inventory-full message is
        // sent.
        if (actuallyGiven > 0) {

            data.removeStoredBlock(uuid, mat, actuallyGiven);

            BackpackManager.updatePlayerBackpackItem(plugin, player);

            // UPDATE VIEW WITH A SMALL DELAY
            Bukkit.getScheduler().runTaskLater(plugin, () -> openStorageView(plugin, player), 1L);

        } else {
            player.sendMessage(MessageUtils.get(player, "backpack-storage-gui.inventory-full"));
        }
    }
}
