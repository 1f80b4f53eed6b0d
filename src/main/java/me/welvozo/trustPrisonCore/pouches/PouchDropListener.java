/*
 * Gives a randomly chosen pouch item to a player who breaks a block inside a mine, but only when
 * the global pouch-drop toggle in the mines config is on. Each break walks the loaded pouches and
 * rolls each one's percent chance in turn. It stops at the first success, so one break yields at
 * most one pouch.
 */
package me.welvozo.trustPrisonCore.pouches;

import java.util.Map;
import java.util.Random;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;

public class PouchDropListener implements Listener {
    private final TrustPrisonCore plugin;
    private final PouchManager pouchManager;
    private final Random random = new Random();

    /**
     * Registers itself with the server on construction, so no separate registration call is
     * needed.
     */
    public PouchDropListener(TrustPrisonCore plugin, PouchManager pouchManager) {
        this.plugin = plugin;
        this.pouchManager = pouchManager;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent e) {
        Player player = e.getPlayer();
        Block block = e.getBlock();

        // Check if the block is in any mine region:
        String mineName = plugin.getMineUtils().getMineName(block.getLocation());
        // Breaks outside every mine region are ignored before the config is read.
        if (mineName == null) return; // Not in any mine

        // Check config for global toggle
        FileConfiguration minesCfg = plugin.getMinesConfig();
        if (!minesCfg.getBoolean("mines.Global.pouch-drops-enabled", false)) return;

        // Roll for each pouch in the config
        rollForPouch(player);
    }

    private void rollForPouch(Player player) {
        for (Map.Entry<String, Pouch> entry : pouchManager.getAllPouches().entrySet()) {
            Pouch pouch = entry.getValue();
            if (pouch.getChance() <= 0) continue;
            // nextInt(100) gives 0–99, so with a chance of 25 the rolls 0–24 succeed, which is a
            // 25% chance. Pouches are tried in HashMap iteration order, which is unspecified, so
            // the pouch that gets the first roll is not fixed.
            int roll = random.nextInt(100);
            if (roll < pouch.getChance()) {
                // Give pouch item to player
                pouchManager.givePouchItem(player, pouch);
                player.sendMessage(MessageUtils.colorize("&aYou found a " + pouch.getTitle() + " &apouch!"));
                break; // Only one pouch per break
            }
        }
    }
}
