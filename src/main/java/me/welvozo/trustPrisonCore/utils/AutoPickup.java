/*
 * Listens for block breaks and sends drops straight into the player's inventory instead of the
 * world. A break inside a mine that is resetting is cancelled, and players carrying the backpack
 * item are left to the backpack mechanic. A break inside a mine with pouch drops enabled rolls
 * every pouch's chance, with a per-player cooldown after any success. handleExplosionDrop is the
 * entry point for blocks broken by explosions: it stores drops in the backpack or the inventory
 * and clears the block itself. Settings are cached by reload, and each construction sets the
 * static instance.
 */
package me.welvozo.trustPrisonCore.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.backpack.BackpackDataManager;
import me.welvozo.trustPrisonCore.backpack.BackpackManager;
import me.welvozo.trustPrisonCore.pouches.Pouch;
import me.welvozo.trustPrisonCore.pouches.PouchManager;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.inventory.ItemStack;

public class AutoPickup implements Listener {

    /**
     * Holds the most recently constructed listener; getInstance returns null until one has been
     * built.
     */
    private static AutoPickup instance;
    private final TrustPrisonCore plugin;
    private final Random random = new Random();
    private boolean enabled;
    private boolean alertEnabled;
    private String alertTitle;
    private String alertSubtitle;
    /**
     * Read on every break inside a mine, and refreshed only by reload or reloadMinesConfig, so
     * edits to the mines file take effect only after one of those runs.
     */
    private FileConfiguration cachedMinesConfig;

    /**
     * Time in milliseconds of each player's last successful pouch drop, compared against
     * cooldownMillis.
     */
    private final Map<UUID, Long> pouchCooldowns = new HashMap<>();
    private final long cooldownMillis = 5000L; // 5 seconds

    /**
     * Time of each player's last inventory-full sound, used to throttle the sound to once every
     * 3000 ms.
     */
    private final Map<UUID, Long> alertCooldowns = new HashMap<>();

    /**
     * The instance is set and settings are loaded before events are registered, so the handler
     * never runs with unloaded fields.
     */
    public AutoPickup(TrustPrisonCore plugin) {
        this.plugin = plugin;
        instance = this;
        reload(plugin);
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    public static AutoPickup getInstance() {
        return instance;
    }

    /**
     * The ampersand colour codes in the configured titles are translated once here rather than on
     * every alert.
     */
    public void reload(TrustPrisonCore plugin) {
        FileConfiguration config = plugin.getConfig();
        this.enabled = config.getBoolean("autopickup.enabled", true);
        this.alertEnabled = config.getBoolean("inventory-full-alert.enabled", true);
        this.alertTitle = ChatColor.translateAlternateColorCodes('&', config.getString("inventory-full-alert.title", "§cInventory Full!"));
        this.alertSubtitle = ChatColor.translateAlternateColorCodes('&', config.getString("inventory-full-alert.subtitle", "§7You cannot pick up any more items."));
        this.cachedMinesConfig = plugin.getMinesConfig();
    }

    /**
     * The plugin reloads its mines config first, and the new object is then cached; skipping the
     * second step would leave the old config in use.
     */
    public void reloadMinesConfig() {
        plugin.reloadMinesConfig();
        this.cachedMinesConfig = plugin.getMinesConfig();
    }

    /**
     * At MONITOR priority with ignoreCancelled, this runs after other handlers and skips any break
     * they have already cancelled.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        if (!enabled) return;

        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Vanilla drops are turned off before any early return, so the reset path and the backpack
        // path below also produce no world drops from this event.
        event.setDropItems(false);

        // A null mine name is treated as outside every mine; such breaks skip the reset check and
        // the pouch logic and only get natural drops.
        String mineName = TrustPrisonCore.getInstance().getMineUtils().getMineName(event.getBlock().getLocation());
        if (mineName != null && TrustPrisonCore.getInstance().getResetHandler().isMineResetting(mineName)) {
            event.setCancelled(true);
            return;
        }

        // Players carrying the Backpack item use the backpack pickup mechanic instead.
        if (BackpackManager.hasBackpackItem(player)) {
            return;
        }

        if (mineName == null) {
            giveNaturalDrops(player, event.getBlock());
            return;
        }

        // The key has the form mines.<name>.pouch-drops-enabled and defaults to false, so mines
        // without the key never roll pouches.
        boolean pouchDropsEnabled = cachedMinesConfig.getBoolean("mines." + mineName + ".pouch-drops-enabled", false);

        if (pouchDropsEnabled) {
            long now = System.currentTimeMillis();
            if (pouchCooldowns.containsKey(uuid)) {
                long lastDrop = pouchCooldowns.get(uuid);
                // For example, with the last drop at 10000 ms, a break at 14000 ms (difference
                // 4000 < 5000) gives only natural drops, while a break at 15000 ms rolls again
                // because 5000 is not less than 5000.
                if (now - lastDrop < cooldownMillis) {
                    giveNaturalDrops(player, event.getBlock());
                    return;
                }
            }

            PouchManager pouchManager = plugin.getPouchManager();
            boolean droppedAnyPouch = false;
            
            for (Pouch pouch : pouchManager.getAllPouches().values()) {
                int chance = pouch.getChance();
                // The roll is 1 to 100, so a chance of 25 wins on rolls 1 through 25. A chance of
                // 0 never wins and 100 or more always wins. Each pouch rolls independently, so one
                // break can give several pouches.
                int roll = random.nextInt(100) + 1;
                if (roll <= chance) {
                    pouchManager.givePouchItem(player, pouch);
                    player.sendMessage(ChatColor.GREEN + "You found a " + ChatColor.translateAlternateColorCodes('&', pouch.getTitle()) + ChatColor.GREEN + "!");
                    droppedAnyPouch = true;
                }
            }
            
            // The cooldown starts only when at least one pouch dropped; breaks without a pouch
            // leave the timestamp unchanged.
            if (droppedAnyPouch) {
                pouchCooldowns.put(uuid, now);
            }
        }

        // Natural drops are given after the pouch rolls whether or not any pouch dropped.
        giveNaturalDrops(player, event.getBlock());
    }

    /**
     * Público: Maneja drops y guardado en mochila para explosiones
     */
    public void handleExplosionDrop(Player player, Block block) {
        // This path fires no BlockBreakEvent, so it computes drops with the main-hand tool and
        // removes the block itself at the end, in both branches.
        if (!enabled || block == null || block.getType().isAir()) return;

        UUID uuid = player.getUniqueId();
        BackpackDataManager backpackData = plugin.getBackpackDataManager();

        Collection<ItemStack> drops = block.getDrops(player.getInventory().getItemInMainHand(), player);

        // Backpack holders get each drop stored by material and amount, and the backpack item is
        // then refreshed once to show the new contents.
        if (BackpackManager.hasBackpackItem(player)) {
            for (ItemStack drop : drops) {
                backpackData.storeBlock(uuid, drop.getType(), drop.getAmount());
            }
            BackpackManager.updatePlayerBackpackItem(plugin, player);
        } else {
            // Fullness is checked once before the loop. When no slot is empty, every drop goes to
            // the ground, even drops that could stack onto partial stacks.
            boolean inventoryFull = player.getInventory().firstEmpty() == -1;

            for (ItemStack drop : drops) {
                if (!inventoryFull) {
                    // addItem returns the amounts that did not fit, and those are dropped at the
                    // block's location.
                    player.getInventory().addItem(drop).values().forEach(left -> block.getWorld().dropItemNaturally(block.getLocation(), left));
                } else {
                    block.getWorld().dropItemNaturally(block.getLocation(), drop);
                    if (alertEnabled) sendInventoryFullAlert(player);
                }
            }
        }

        block.setType(Material.AIR);
    }

    /**
     * Uses the same tool-aware drop calculation and full-inventory handling as the non-backpack
     * branch of handleExplosionDrop.
     */
    private void giveNaturalDrops(Player player, Block block) {
        ItemStack tool = player.getInventory().getItemInMainHand();
        Collection<ItemStack> drops = block.getDrops(tool, player);
        boolean inventoryFull = player.getInventory().firstEmpty() == -1;

        for (ItemStack drop : drops) {
            if (!inventoryFull) {
                player.getInventory().addItem(drop).values().forEach(left -> block.getWorld().dropItemNaturally(block.getLocation(), left));
            } else {
                block.getWorld().dropItemNaturally(block.getLocation(), drop);
                if (alertEnabled) sendInventoryFullAlert(player);
            }
        }
    }

    /**
     * Only the sound is throttled: it plays when there is no earlier record or more than 3000 ms
     * have passed. The title is resent on every call, once per overflowing drop, and the 10, 40,
     * 10 tick timings give 0.5 s fade-in, 2 s stay and 0.5 s fade-out.
     */
    private void sendInventoryFullAlert(Player player) {
        UUID uuid = player.getUniqueId();
        long now = System.currentTimeMillis();

        if (!alertCooldowns.containsKey(uuid) || now - alertCooldowns.get(uuid) > 3000) {
            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BELL, 1f, 1.2f);
            alertCooldowns.put(uuid, now);
        }

        player.sendTitle(alertTitle, alertSubtitle, 10, 40, 10);
    }
}
