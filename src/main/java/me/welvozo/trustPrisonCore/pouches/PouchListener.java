/*
 * Opens a pouch when a player right-clicks with it in the main hand, paying a random reward
 * through the manager. An item counts as a pouch only if it has the configured pouch material, its
 * color-stripped display name equals a loaded pouch's title, and its stored pouch id equals that
 * same pouch's name. Sneaking consumes every matching stack and pays one combined sum; otherwise
 * one item is used. A per-player set blocks new opens until the title animation should have
 * finished.
 */
package me.welvozo.trustPrisonCore.pouches;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PouchListener implements Listener {
    private final TrustPrisonCore plugin;
    private final PouchManager pouchManager;
    /**
     * Holds players whose open is in progress. An id is added before rewarding and removed after a
     * delay sized to the reveal animation, or at once on error or when nothing was opened.
     */
    private final Set<UUID> opening = new HashSet<>(); // prevent double opens
    private final NamespacedKey pouchKey;

    public PouchListener(TrustPrisonCore plugin, PouchManager pouchManager) {
        this.plugin = plugin;
        this.pouchManager = pouchManager;
        this.pouchKey = new NamespacedKey(plugin, "pouch");
        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler
    public void onPlayerUsePouch(PlayerInteractEvent event) {
        // Interact events fire once per hand, so skipping the off hand stops one click from being
        // handled twice.
        if (event.getHand() != EquipmentSlot.HAND) return;

        Action action = event.getAction();
        if (action != Action.RIGHT_CLICK_AIR && action != Action.RIGHT_CLICK_BLOCK) return;
        if (!event.hasItem()) return;

        Player player = event.getPlayer();
        UUID pid = player.getUniqueId();

        ItemStack item = event.getItem();
        if (item == null) return;

        // Falls back to ENDER_CHEST when the config value is not a known material, which is the
        // same rule the manager uses to build pouch items.
        String materialName = plugin.getConfig().getString("pouches.item-material", "ENDER_CHEST");
        Material pouchMaterial = Material.getMaterial(materialName.toUpperCase());
        if (pouchMaterial == null) pouchMaterial = Material.ENDER_CHEST;

        if (item.getType() != pouchMaterial) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;
        String displayName = ChatColor.stripColor(meta.getDisplayName());
        if (displayName == null || displayName.isEmpty()) return;
        String pouchId = meta.getPersistentDataContainer().get(pouchKey, PersistentDataType.STRING);
        if (pouchId == null) return;

        // Match pouch by title (not name!)
        Pouch matchedPouch = null;
        for (Pouch pouch : pouchManager.getAllPouches().values()) {
            // Titles use & color codes, so they are translated and then stripped, which lets the
            // plain text be compared, ignoring case, with the stripped display name.
            String pouchTitle = ChatColor.stripColor(ChatColor.translateAlternateColorCodes('&', pouch.getTitle()));
            if (pouchTitle.equalsIgnoreCase(displayName)) {
                matchedPouch = pouch;
                break;
            }
        }
        // The stored id must name the same pouch as the title, so an item whose title matches but
        // whose id belongs to another pouch does not open.
        if (matchedPouch == null || !matchedPouch.getName().equals(pouchId)) return;

        // Prevent item placement/use
        event.setCancelled(true);
        // The event is cancelled before the debounce check, so a click the debounce ignores still
        // cannot place the block.
        event.setUseItemInHand(Event.Result.DENY);

        // Debounce
        if (!opening.add(pid)) return;

        try {
            player.playSound(player.getLocation(), Sound.ENTITY_ITEM_PICKUP, 1f, 1f);

            if (player.isSneaking()) {
                // Open ALL matching pouches
                int totalCount = 0;
                int totalReward = 0;

                // Only stacks with the same stripped display name and the same stored id are
                // consumed. Each item in a stack rolls its own amount, so a stack of 3 with range
                // 10-20 pays between 30 and 60.
                for (ItemStack invItem : player.getInventory().getContents()) {
                    if (invItem == null) continue;
                    if (invItem.getType() != pouchMaterial) continue;
                    if (!invItem.hasItemMeta()) continue;
                    ItemMeta invMeta = invItem.getItemMeta();
                    String invName = ChatColor.stripColor(invMeta.getDisplayName());
                    if (!invName.equalsIgnoreCase(displayName)) continue;
                    if (!matchedPouch.getName().equals(
                            invMeta.getPersistentDataContainer().get(pouchKey, PersistentDataType.STRING))) continue;
                    int amt = invItem.getAmount();
                    totalCount += amt;
                    for (int i = 0; i < amt; i++) {
                        totalReward += pouchManager.getRandomAmount(matchedPouch);
                    }
                    // Setting the amount to 0 empties the slot, so the items are gone before the
                    // reward task runs.
                    invItem.setAmount(0);
                }

                if (totalCount > 0) {
                    final int fTotalCount = totalCount;
                    final int fTotalReward = totalReward;
                    final Pouch fMatched = matchedPouch;
                    final Player fPlayer = player;
                    // The reward is paid on the next server tick, and skipped if the player has
                    // logged off by then.
                    Bukkit.getScheduler().runTask(plugin, () -> {
                        if (!fPlayer.isOnline()) return;
                        pouchManager.openPouchWithAmount(fPlayer, fMatched, fTotalReward);
                        fPlayer.sendMessage(ChatColor.GREEN + "You opened " + fTotalCount + "x " +
                                ChatColor.translateAlternateColorCodes('&', fMatched.getTitle()) +
                                ChatColor.GREEN + " and received a combined reward!");
                    });

                    // Release debounce once the reveal animation has finished
                    int digits = Math.max(1, String.valueOf(fTotalReward).length());
                    int ticksPerStep = 5;
                    // The delay is 5 ticks per digit of the plain reward plus 30. A combined
                    // reward of 1500 has 4 digits, which gives 50 ticks before the player can open
                    // again.
                    int endDelay = digits * ticksPerStep + 30;
                    Bukkit.getScheduler().runTaskLater(plugin, () -> opening.remove(pid), endDelay);
                } else {
                    opening.remove(pid);
                }
                return;
            }

            // Single open path
            final int fAmount = pouchManager.getRandomAmount(matchedPouch);
            final Player fPlayer = player;
            final Pouch fMatched = matchedPouch;

            Bukkit.getScheduler().runTask(plugin, () -> {
                if (!fPlayer.isOnline()) return;
                pouchManager.openPouchWithAmount(fPlayer, fMatched, fAmount);
            });

            // The held stack loses one item here, during the event; the reward itself arrives a
            // tick later through the scheduled task.
            if (item.getAmount() > 1) {
                item.setAmount(item.getAmount() - 1);
            } else {
                fPlayer.getInventory().setItem(fPlayer.getInventory().getHeldItemSlot(), null);
            }

            // Release debounce once the reveal animation has finished
            int digits = Math.max(1, String.valueOf(fAmount).length());
            int ticksPerStep = 5;
            int endDelay = digits * ticksPerStep + 30;
            Bukkit.getScheduler().runTaskLater(plugin, () -> opening.remove(pid), endDelay);

        } catch (Throwable t) {
            // Releases the debounce on any failure so the player is not locked out, then rethrows
            // so the error is still reported.
            opening.remove(pid);
            throw t;
        }
    }
}
