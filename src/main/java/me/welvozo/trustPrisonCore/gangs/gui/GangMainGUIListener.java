/*
 * Handles clicks in the gang island menu (holder id "gang-main"). The shop entry opens the shop
 * menu once the gang has bought the shop unlock. An upgrade click buys the next step with the
 * gang's CB (refused when short or at the top step), applies its Value to the Gang, raises the
 * upgrade level and saves the gang; island size also resizes the gang home, so that the region,
 * border and build checks follow.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import java.util.Map;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.GangHome;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GangMainGUIListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;

    public GangMainGUIListener(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) return;
        if (!holder.getId().equals("gang-main")) return;

        // Cancelled before any other check so no item moves in or out of the menu, even when the
        // click lands in the player's own inventory below.
        event.setCancelled(true);
        int slot = event.getRawSlot();
        // Raw slots from the top inventory's size upward are the player's inventory; with the
        // 27-slot menu, raw slot 27 is the first of those.
        if (slot >= event.getView().getTopInventory().getSize()) return;

        // Re-read on each click, so a player no longer in a gang gets the menu closed.
        Gang gang = gangManager.getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.closeInventory();
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return;
        }

        FileConfiguration gangSettings = plugin.getGangSettings();
        // Checked before the upgrades, so the shop entry wins if its slot number is also an
        // upgrade's.
        if (slot == gangSettings.getInt("Gang_Upgrades.Shop.Slot")) {
            if (!gang.hasUnlockedShop()) {
                player.sendMessage(MessageUtils.get(player, "gang.upgrade-shop-locked"));
                return;
            }
            new GangShopMenuListener(plugin, gangManager).open(player);
            return;
        }

        for (String key : GangMainGUI.UPGRADES) {
            if (slot != gangSettings.getInt("Gang_Upgrades." + key + ".Slot")) continue;

            String name = MessageUtils.colorize(gangSettings.getString("Gang_Upgrades." + key + ".Name"));
            // With three Steps, level 1 buys steps[0] and reaches level 2; at level 4 nextStep
            // returns null and the click stops here.
            Map<?, ?> step = GangMainGUI.nextStep(gangSettings, gang, key);
            if (step == null) {
                player.sendMessage(MessageUtils.get(player, "gang.upgrade-max").replace("{upgrade}", name));
                return;
            }

            String gangKey = gangManager.getGangKey(gang);
            // The cost is removed before anything changes; when removeGangBalance returns false
            // the upgrade stops with the gang unchanged.
            if (!plugin.getCorruptedBalanceManager().removeGangBalance(gangKey, GangMainGUI.cost(step))) {
                player.sendMessage(MessageUtils.get(player, "gang.not-enough-gang-cb"));
                return;
            }

            // Value is parsed per upgrade: an int for size, members and drug level, and for the
            // shop Boolean.parseBoolean, true only for 'true' in any case.
            String value = step.get("Value").toString();
            switch (key) {
                case "Island_Size" -> {
                    gang.setIslandSize(Integer.parseInt(value));
                    // The gang home takes the new size and is saved, then the region check reruns
                    // for the clicking player only.
                    GangHome home = plugin.getGangHomeManager().getHome(gangKey);
                    home.setSize(gang.getIslandSize());
                    plugin.getGangHomeManager().saveHome(home);
                    plugin.getGangRegionListener().handleRegionCheck(player);
                }
                case "Max_Members" -> gang.setMaxMembers(Integer.parseInt(value));
                case "Drug_Level" -> gang.setUnlockedDrugs(Integer.parseInt(value));
                default -> gang.setShopUnlocked(Boolean.parseBoolean(value));
            }

            // The level rises only after payment and the applied value, and saveGang then stores
            // the gang with both.
            int level = gang.getUpgradeLevel(key) + 1;
            gang.setUpgradeLevel(key, level);
            gangManager.saveGang(gang);

            player.sendMessage(MessageUtils.get(player, "gang.upgrade-success")
                    .replace("{upgrade}", name)
                    .replace("{level}", String.valueOf(level)));
            // Reopening redraws the menu with the new level, value and next cost.
            new GangMainGUI(gangManager, gangSettings).open(player);
            return;
        }
    }
}
