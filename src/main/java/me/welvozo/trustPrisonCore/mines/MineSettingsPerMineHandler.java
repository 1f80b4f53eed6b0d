/*
 * Collects a number typed in chat for a mine's timer or percentage reset after the settings menu
 * asks for one. startAwaiting closes the menu, prompts the player and records the mine and option
 * type in two maps. The player's next chat message is hidden, both entries are removed, and the
 * value is parsed and applied on the main thread. Timer and percentage exclude each other, so
 * setting one removes the other. The mines file is then saved, the plugin config reloaded and
 * resetHandler.setupReset called for the mine.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class MineSettingsPerMineHandler implements Listener {

    private final TrustPrisonCore plugin;
    private final MineSettingsResetHandler resetHandler;
    /**
     * Both maps are filled together in startAwaiting and emptied together in onChat; they are
     * concurrent because the chat event runs off the main thread while the click handler runs on
     * it.
     */
    private final Map<Player, String> awaitingInput = new ConcurrentHashMap<>();
    private final Map<Player, String> awaitingType = new ConcurrentHashMap<>();

    public MineSettingsPerMineHandler(TrustPrisonCore plugin, MineSettingsResetHandler resetHandler) {
        this.plugin = plugin;
        this.resetHandler = resetHandler;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent e) {
        Player player = e.getPlayer();
        // Only players with a pending prompt are handled. A second startAwaiting before the player
        // answers overwrites the first, so only the latest prompt counts.
        if (!awaitingInput.containsKey(player)) return;

        // The message is hidden so the number isn't broadcast, and the entries are removed at
        // once, so one message answers one prompt even when it is invalid.
        e.setCancelled(true);
        String mineName = awaitingInput.remove(player);
        String type = awaitingType.remove(player);

        // The file, the plugin's mines config and the reset timers are main-thread state
        Bukkit.getScheduler().runTask(plugin, () -> {
            try {
                // "30" parses, but "30s", " 30" or a value beyond int range throws and gives
                // "Invalid number."; nothing is saved and the player must click the button again.
                int value = Integer.parseInt(e.getMessage());
                File minesFile = plugin.getMinesFile();
                // The file is loaded into a new YamlConfiguration rather than using the plugin's
                // copy; after saving, reloadMinesConfig is called on the plugin.
                FileConfiguration config = YamlConfiguration.loadConfiguration(minesFile);

                String base = "mines." + mineName + ".MineSettings";
                boolean slow = config.getBoolean(base + ".Slow_Reset", false);
                boolean fast = config.getBoolean(base + ".Fast_Reset", false);

                if (type.equals("timer")) {
                    // Timer must be at least 1; returning here skips the save, so nothing is
                    // written.
                    if (value <= 0) {
                        player.sendMessage(ChatColor.RED + "Timer must be greater than 0.");
                        return;
                    }
                    // This is only a warning: the value is still saved even when neither slow nor
                    // fast is on.
                    if (!slow && !fast) {
                        player.sendMessage(ChatColor.RED + "This mine won’t reset until you also enable either Slow or Fast Reset in the mine settings.");
                    }
                    config.set(base + ".Time_Reset", value);
                    config.set(base + ".Percentage_Reset", null); // only one at a time
                    player.sendMessage(ChatColor.GREEN + "Set " + ChatColor.AQUA + mineName + ChatColor.GREEN + " to reset every " + value + " seconds.");
                } else if (type.equals("percent")) {
                    // Accepts 1 to 100 inclusive, so 0 and 101 are both rejected without saving.
                    if (value < 1 || value > 100) {
                        player.sendMessage(ChatColor.RED + "Percentage must be between 1 and 100.");
                        return;
                    }
                    if (!slow && !fast) {
                        player.sendMessage(ChatColor.RED + "This mine won’t reset until you also enable either Slow or Fast Reset in the mine settings.");
                    }
                    config.set(base + ".Percentage_Reset", value);
                    config.set(base + ".Time_Reset", null);
                    player.sendMessage(ChatColor.GREEN + "Set " + ChatColor.AQUA + mineName + ChatColor.GREEN + " to reset at " + value + "% mined.");
                }

                // A type other than "timer" or "percent" reaches this point with the config
                // unchanged, and it is still saved and reloaded.
                config.save(minesFile);
                plugin.reloadMinesConfig();
                resetHandler.setupReset(mineName);
            } catch (NumberFormatException ex) {
                player.sendMessage(ChatColor.RED + "Invalid number.");
            } catch (IOException ioEx) {
                player.sendMessage(ChatColor.RED + "Failed to save mine settings.");
                ioEx.printStackTrace();
            }
        });
    }

    /**
     * The inventory is closed first so the player can type in chat; an unrecognised type sends no
     * prompt but is still recorded below.
     */
    public void startAwaiting(Player player, String mineName, String type) {
        player.closeInventory();

        if (type.equals("timer")) {
            player.sendMessage(
                    ChatColor.GRAY + "Type in " + ChatColor.GREEN + "seconds" + ChatColor.GRAY + " how long the "
                    + ChatColor.AQUA + mineName + ChatColor.GRAY + " mine should take to reset"
            );
        } else if (type.equals("percent")) {
            player.sendMessage(
                    ChatColor.GRAY + "Type what " + ChatColor.GREEN + "percentage" + ChatColor.GRAY + " the "
                    + ChatColor.AQUA + mineName + ChatColor.GRAY + " mine needs to be destroyed to reset"
            );
        }

        awaitingInput.put(player, mineName);
        awaitingType.put(player, type);
    }
}
