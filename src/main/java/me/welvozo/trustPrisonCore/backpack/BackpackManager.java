/*
 * Builds the backpack item: a player head with the owner's skin and lore built from stored counts
 * and enchant levels. It also finds backpack items in inventories and rebuilds them after storage
 * changes. It runs one repeating autosell task per player, kept in a static map keyed by UUID.
 * Starting a task cancels any existing one for that player. A running task cancels and removes
 * itself once the player is offline or no longer has autosell. Data reads go through
 * BackpackDataManager and sales through the plugin's autosell command.
 */
package me.welvozo.trustPrisonCore.backpack;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 *  Утилітарний клас: створення та оновлення ітема‑рюкзака,
 *  а також задачі авто‑продажу його вмісту.
 */
public class BackpackManager {

    /**
     * This is a plain HashMap. Every access shown runs on the main server thread, through
     * listeners and synchronous scheduler tasks.
     */
    private static final Map<UUID, BukkitRunnable> autoSellTasks = new HashMap<>();

    /* ======================================================= */
    /*  CREATE                                                 */
    /* ======================================================= */
    public static ItemStack createBackpackItem(TrustPrisonCore plugin, Player player) {

        BackpackDataManager data = plugin.getBackpackDataManager();
        UUID uuid = player.getUniqueId();

        /* --- дані для lore --- */
        Map<Material,Integer> storedMap = data.getStoredBlocks(uuid);
        // The total is the sum of all per-material counts. For example, {STONE=300, COAL_ORE=200}
        // gives 500.
        int stored = storedMap.values().stream().mapToInt(i -> i).sum();
        int max    = data.getMaxStorage(uuid);

        int autoSell   = data.getEnchantLevel(uuid,"autosell");
        int capacity   = data.getEnchantLevel(uuid,"capacity");
        int sellMulti  = data.getEnchantLevel(uuid,"sell-multiplier");

        /* --- голова --- */
        ItemStack head = new ItemStack(Material.PLAYER_HEAD);
        SkullMeta meta = (SkullMeta) head.getItemMeta();
        // The head shows the skin of the player it is built for.
        meta.setOwningPlayer(player);

        meta.setDisplayName(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.name")));

        List<String> lore = new ArrayList<>();

        /* >>> BACKPACK INFORMATION <<< */
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.information-header")));
        // Placeholders are replaced before & codes are translated. For example, 500 of 1000 gives
        // a bar half filled, "500" and "1,000".
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.storage")
                .replace("%progress%", getProgressBar(stored,max,10))
                .replace("%current%", format(stored))
                .replace("%max%",     format(max))));
        lore.add("");

        /* >>> ENCHANTMENTS <<< */
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.enchantments-header")));
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.enchant-autosell")
                .replace("%level%", String.valueOf(autoSell))));
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.enchant-capacity")
                .replace("%level%", String.valueOf(capacity))));
        lore.add(ChatColor.translateAlternateColorCodes(
                '&', MessageUtils.getRaw("backpack-item.enchant-sell-multiplier")
                .replace("%level%", String.valueOf(sellMulti))));
        meta.setLore(lore);

        head.setItemMeta(meta);
        return head;
    }

    /* ======================================================= */
    /*  HELPERS                                                */
    /* ======================================================= */
    public static boolean isBackpack(ItemStack item) {
        // This is looser than BackpackJoinListener's check: any head whose stripped name contains
        // "backpack" in lower case counts.
        if (item == null || item.getType() != Material.PLAYER_HEAD) return false;
        if (!item.hasItemMeta() || !item.getItemMeta().hasDisplayName()) return false;

        String stripped = ChatColor.stripColor(item.getItemMeta().getDisplayName());
        return stripped != null && stripped.toLowerCase().contains("backpack");
    }

    public static boolean hasBackpackItem(Player player) {
        // Empty slots come through as null, which isBackpack rejects.
        for (ItemStack item : player.getInventory())
            if (isBackpack(item)) return true;
        return false;
    }

    /** Замінює перший знайдений рюкзак в інвентарі на щойно створений. */
    public static void updatePlayerBackpackItem(TrustPrisonCore plugin, Player player) {
        // The loop stops after the first match, so any further backpacks keep their old lore.
        for (int i = 0; i < player.getInventory().getSize(); i++) {
            ItemStack item = player.getInventory().getItem(i);
            if (isBackpack(item)) {
                player.getInventory().setItem(i, createBackpackItem(plugin, player));
                break;
            }
        }
    }

    /* ======================================================= */
    /*  AUTO‑SELL TASK                                         */
    /* ======================================================= */
    public static void startBackpackAutoSell(TrustPrisonCore plugin, Player player) {
        UUID uuid = player.getUniqueId();
        BackpackDataManager data = plugin.getBackpackDataManager();
        // AutoSellTimer is in seconds and is turned into ticks at 20 per second. The default of 30
        // gives a period of 600 ticks.
        int interval = plugin.getConfig().getInt("AutoSellTimer", 30);

        // Cancelling first means no two timers sell from the same player's storage.
        if (autoSellTasks.containsKey(uuid)) {
            autoSellTasks.get(uuid).cancel();
            autoSellTasks.remove(uuid);
        }

        BukkitRunnable task = new BukkitRunnable() {
            @Override public void run() {
                // This is checked on every run, so the task ends itself after logout or when the
                // autosell level drops below 1. That also keeps the captured Player from being
                // used offline.
                if (player.isOnline() && data.getEnchantLevel(uuid, "autosell") >= 1) {
                    Map<Material,Integer> contents = data.getStoredBlocks(uuid);
                    int multiplier = Math.max(1,data.getEnchantLevel(uuid,"sell-multiplier"));
                    Map<Material,Integer> sold =
                            plugin.getAutoSellCommand().sellBackpackBlocks(player,contents,multiplier);
                    if (!sold.isEmpty()) {
                        data.removeStoredBlocks(uuid,sold);
                        updatePlayerBackpackItem(plugin,player);
                    }
                } else {
                    cancel();
                    autoSellTasks.remove(uuid);
                }
            }
        };
        // The 0 delay makes the first sale happen on the next tick rather than after one full
        // interval.
        task.runTaskTimer(plugin,0L,interval*20L);
        autoSellTasks.put(uuid,task);
    }

    /* ======================================================= */
    /*  UTILS                                                  */
    /* ======================================================= */
    private static String getProgressBar(int cur,int max,int len){
        // A max of 0 returns an empty bar instead of dividing by zero.
        if(max==0) return "[----------]";
        // For example, cur 333, max 1000 and len 10 give 3.33, which rounds to 3: 3 green cells
        // and 7 gray. The clamp keeps a cur above max, or a negative one, within 0 to len.
        int filled = (int)Math.round(((double)cur/max)*len);
        filled = Math.max(0,Math.min(filled,len));
        return "["+ChatColor.GREEN+"█".repeat(filled)
                +ChatColor.GRAY+"░".repeat(len-filled)+
                ChatColor.GRAY+"]";
    }

    private static String format(int n){
        // The US locale fixes comma grouping whatever the server locale, so 12345 becomes
        // "12,345".
        return NumberFormat.getNumberInstance(Locale.US).format(n);
    }
}
