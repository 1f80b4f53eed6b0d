/*
 * The gang shop menu, opened from the island menu's shop entry: a choice between the drug shop
 * and the value shop, each opened on page 1. Items and slots come from gang_shop.Menu in
 * gangsettings.yml; clicks are told apart by slot (holder id "gang-shop-menu").
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import java.util.List;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class GangShopMenuListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangShopMenuListener(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    /**
     * Builds the menu from the current settings each time, using no state beyond the plugin, so
     * any instance can open it; GangMainGUIListener makes a fresh one per open.
     */
    public void open(Player player) {
        FileConfiguration gangSettings = plugin.getGangSettings();
        Inventory inv = Bukkit.createInventory(new GUIHolder("gang-shop-menu"), 27,
                MessageUtils.colorize(gangSettings.getString("gang_shop.Menu.Title")));

        ItemStack filler = new ItemBuilder(Material.BLACK_STAINED_GLASS_PANE).setName(" ").build();
        // Filler goes in first so the two shop items then overwrite their configured slots.
        for (int i = 0; i < inv.getSize(); i++) inv.setItem(i, filler);

        for (String shop : List.of("Drugs", "Value")) {
            String path = "gang_shop.Menu." + shop;
            // An Item name that matchMaterial does not know yields a barrier instead of failing.
            Material mat = Material.matchMaterial(gangSettings.getString(path + ".Item"));
            inv.setItem(gangSettings.getInt(path + ".Slot"), new ItemBuilder(mat != null ? mat : Material.BARRIER)
                    .setName(gangSettings.getString(path + ".Name"))
                    .setLore(gangSettings.getStringList(path + ".Lore"))
                    .build());
        }

        player.openInventory(inv);
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;
        if (!holder.getId().equals("gang-shop-menu")) return;

        // Every click in this menu is cancelled before the gang check, so nothing can be taken
        // out.
        event.setCancelled(true);

        // The gang is needed only to pass to the chosen shop; a player without one gets the menu
        // closed.
        Gang gang = gangManager.getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.closeInventory();
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return;
        }

        // Raw slot numbers below 27 are the menu's own slots, so they compare directly with the
        // configured ones.
        int slot = event.getRawSlot();
        // Slots are read again from the same keys open used, so the buttons match; any other slot,
        // filler included, does nothing. Both shops start on page 1.
        if (slot == plugin.getGangSettings().getInt("gang_shop.Menu.Drugs.Slot")) {
            new DrugShopGUI(plugin).open(player, gang, 1);
        } else if (slot == plugin.getGangSettings().getInt("gang_shop.Menu.Value.Slot")) {
            new ValueShopGUI(plugin).open(player, gang, 1);
        }
    }
}
