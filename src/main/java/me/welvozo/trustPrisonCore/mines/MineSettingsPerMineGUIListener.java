/*
 * Handles clicks in the per-mine settings menu, which it recognises as an inventory with no holder
 * whose stripped title starts with "Settings for ". Every click in that view is cancelled so items
 * can't be moved. A right-click turns the clicked option off. Any other click turns slow or fast
 * on directly, or hands timer and percentage to MineSettingsPerMineHandler so it can ask for a
 * number in chat. Each change is saved to the mines file, the plugin config is reloaded,
 * resetHandler.setupReset runs for the mine, and the open menu is repainted through reloadGUI.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.io.IOException;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class MineSettingsPerMineGUIListener implements Listener {

    private final TrustPrisonCore plugin;
    private final MineSettingsPerMineHandler handler;
    private final MineSettingsResetHandler resetHandler;

    public MineSettingsPerMineGUIListener(TrustPrisonCore plugin, MineSettingsPerMineHandler handler, MineSettingsResetHandler resetHandler) {
        this.plugin = plugin;
        this.handler = handler;
        this.resetHandler = resetHandler;
        // The listener registers itself here, so each instance built handles every click again.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;

        // Skip inventories that have a holder; the settings GUI has none
        if (e.getInventory().getHolder() != null) {
            return;
        }

        Player player = (Player) e.getWhoClicked();
        String title = e.getView().getTitle();
        if (title == null) return;
        // Cancelling comes before the item checks, so clicks on empty slots and on the player's
        // own inventory are also blocked while this view is open.
        if (!ChatColor.stripColor(title).startsWith("Settings for ")) return;
        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        // Filler panes have meta with the name " ", so they get past this check but match no
        // option name below.
        if (clicked == null || !clicked.hasItemMeta()) return;

        String itemName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
        // The mine name is the stripped title with the prefix removed; for example, "Settings for
        // A" gives "A".
        String mineName = ChatColor.stripColor(title.replace("Settings for ", ""));
        Inventory gui = e.getInventory();
        String base = "mines." + mineName + ".MineSettings";

        // Only a plain right-click disables; shift-right, left and every other click type fall
        // through to the enabling branch.
        if (e.getClick() == ClickType.RIGHT) {
            try {
                File minesFile = plugin.getMinesFile();
                FileConfiguration config = plugin.getMinesConfig();

                // Names are matched by substring. When nothing matches, for example on a filler
                // pane, the save, reload and setupReset below still run with the config unchanged.
                if (itemName.contains("Timer Mine Reset")) {
                    // Timer and percentage are removed with null, because reloadGUI treats a
                    // present key as on; slow and fast are set to false instead.
                    config.set(base + ".Time_Reset", null);
                    player.sendMessage(ChatColor.RED + "Disabled Timer Reset for " + ChatColor.AQUA + mineName);
                } else if (itemName.contains("Percentage Mine Reset")) {
                    config.set(base + ".Percentage_Reset", null);
                    player.sendMessage(ChatColor.RED + "Disabled Percentage Reset for " + ChatColor.AQUA + mineName);
                } else if (itemName.contains("Slow Mine Reset")) {
                    config.set(base + ".Slow_Reset", false);
                    player.sendMessage(ChatColor.RED + "Disabled Slow Reset for " + ChatColor.AQUA + mineName);
                } else if (itemName.contains("Fast Mine Reset")) {
                    config.set(base + ".Fast_Reset", false);
                    player.sendMessage(ChatColor.RED + "Disabled Fast Reset for " + ChatColor.AQUA + mineName);
                }

                // The change is written to the file before reloadMinesConfig is called, and the
                // menu is repainted last so it shows the settings as they stand after setupReset.
                config.save(minesFile);
                plugin.reloadMinesConfig();
                resetHandler.setupReset(mineName);
                MineSettingsPerMineGUI.reloadGUI(player, gui, mineName, plugin);
            } catch (IOException ex) {
                player.sendMessage(ChatColor.RED + "Failed to disable setting for " + mineName);
                ex.printStackTrace();
            }
            return;
        }

        // Any other click sets or enables
        FileConfiguration config = plugin.getMinesConfig();
        if (itemName.contains("Timer Mine Reset")) {
            // Timer and percentage need a number, so the handler closes the menu and waits for the
            // player's next chat message.
            handler.startAwaiting(player, mineName, "timer");
        } else if (itemName.contains("Percentage Mine Reset")) {
            handler.startAwaiting(player, mineName, "percent");
        } else if (itemName.contains("Slow Mine Reset")) {
            // Slow and fast exclude each other: with fast on, a click on slow sets Fast_Reset to
            // false and Slow_Reset to true in one save.
            boolean slow = config.getBoolean(base + ".Slow_Reset", false);
            boolean fast = config.getBoolean(base + ".Fast_Reset", false);
            // An option that is already on returns here without saving or repainting.
            if (slow) {
                player.sendMessage(ChatColor.RED + "Slow Reset is already enabled!");
                return;
            }
            if (fast) config.set(base + ".Fast_Reset", false);
            config.set(base + ".Slow_Reset", true);
            // The enabled message is sent even when saveAndRefresh has just reported a save
            // failure.
            saveAndRefresh(player, gui, mineName);
            player.sendMessage(ChatColor.GREEN + "Enabled Slow Reset for " + ChatColor.AQUA + mineName);
        } else if (itemName.contains("Fast Mine Reset")) {
            boolean fast = config.getBoolean(base + ".Fast_Reset", false);
            boolean slow = config.getBoolean(base + ".Slow_Reset", false);
            if (fast) {
                player.sendMessage(ChatColor.RED + "Fast Reset is already enabled!");
                return;
            }
            if (slow) config.set(base + ".Slow_Reset", false);
            config.set(base + ".Fast_Reset", true);
            saveAndRefresh(player, gui, mineName);
            player.sendMessage(ChatColor.GREEN + "Enabled Fast Reset for " + ChatColor.AQUA + mineName);
        }
    }

    /**
     * Runs the same save, reload, setupReset and repaint sequence as the right-click branch, for
     * the slow and fast enable paths.
     */
    private void saveAndRefresh(Player player, Inventory gui, String mineName) {
        try {
            plugin.getMinesConfig().save(plugin.getMinesFile());
            plugin.reloadMinesConfig();
            resetHandler.setupReset(mineName);
            MineSettingsPerMineGUI.reloadGUI(player, gui, mineName, plugin);
        } catch (IOException ex) {
            player.sendMessage(ChatColor.RED + "Failed to save setting for " + mineName);
            ex.printStackTrace();
        }
    }
}
