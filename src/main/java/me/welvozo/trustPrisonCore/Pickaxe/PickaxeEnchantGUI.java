/*
 * Runs the pickaxe enchant shop. Right-clicking with a marked pickaxe records the hand used and
 * opens a 54-slot menu built from the Pickaxe_Enchants config section, showing the player's levels
 * from the data file. Clicking a book buys one, five or an estimated affordable number of levels
 * through the token manager. It then stores the new level, writes the updated pickaxe copy back to
 * the recorded hand and reopens the menu. Switching hotbar slots applies or removes the speed,
 * jump and flight effects granted by those stored levels.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.mines.MineUtils;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class PickaxeEnchantGUI implements Listener {
    private final TrustPrisonCore plugin;
    private final MineUtils mineUtils;
    /**
     * Per-player copy of the pickaxe the menu was opened for; upgrades edit this copy and then
     * place it in the inventory. Entries are overwritten on each open and never removed.
     */
    private final Map<UUID, ItemStack> pickaxeCache = new HashMap<>();
    /**
     * Hand used for the right-click that opened the menu, so the upgraded pickaxe returns to that
     * slot; HAND is assumed when no entry exists.
     */
    private final Map<UUID, EquipmentSlot> pickaxeHand = new HashMap<>();
    /**
     * Config key forced into the first enchant slot, wherever it sits in the config.
     */
    private static final String JACKHAMMER_KEY = "Enchant_Jackhammer";

    public PickaxeEnchantGUI(TrustPrisonCore plugin, MineUtils mineUtils) {
        this.plugin = plugin;
        this.mineUtils = mineUtils;
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // Helper for short-form numbers
    private String formatNumber(long number) {
        // Uses one decimal, then strips '.0'. So 1500 gives '1.5k', 2000 gives '2.0k' and then
        // '2k', and 3_400_000 gives '3.4m'. Values under 1000 print unchanged.
        if (number >= 1_000_000_000) {
            return String.format("%.1fb", number / 1_000_000_000.0).replace(".0", "");
        } else if (number >= 1_000_000) {
            return String.format("%.1fm", number / 1_000_000.0).replace(".0", "");
        } else if (number >= 1_000) {
            return String.format("%.1fk", number / 1_000.0).replace(".0", "");
        }
        return String.valueOf(number);
    }

    public void openEnchantGUI(Player player, ItemStack pickaxe) {
        String title = MessageUtils.get(player, "pickaxe.gui_title", "&e&lPickaxe Enchants");
        // The menu is recognised later only by this title, which onClick rebuilds from the same
        // message key.
        Inventory gui = Bukkit.createInventory(null, 54, title);
        // Cloned so that the shop edits a separate copy and not the stack in the player's hand.
        pickaxeCache.put(player.getUniqueId(), pickaxe.clone());

        ItemStack pane = new ItemStack(Material.RED_STAINED_GLASS_PANE);
        ItemMeta pm = pane.getItemMeta();
        pm.setDisplayName(" ");
        pane.setItemMeta(pm);
        for (int i = 0; i < gui.getSize(); i++) {
            gui.setItem(i, pane);
        }

        gui.setItem(4, new ItemStack(Material.DIAMOND_PICKAXE));

        // Rows three and four, columns two to eight, so at most 14 enchants appear; further keys
        // are cut off by the break below.
        int[] slots = {19,20,21,22,23,24,25,28,29,30,31,32,33,34};
        ConfigurationSection sect = plugin.getConfig().getConfigurationSection("Pickaxe_Enchants");
        // Without the config section the menu is filled but never opened.
        if (sect == null) return;

        List<String> keys = new ArrayList<>();
        if (sect.isSet(JACKHAMMER_KEY)) keys.add(JACKHAMMER_KEY);
        for (String k : sect.getKeys(false)) {
            if (!k.equals(JACKHAMMER_KEY)) {
                keys.add(k);
            }
        }

        int idx = 0;
        for (String key : keys) {
            if (idx >= slots.length) break;
            ConfigurationSection sec = sect.getConfigurationSection(key);
            if (sec == null) continue;

            String name = sec.getString("Name", key);
            int max     = sec.getInt("Max_Level", 1);
            int baseCost= sec.getInt("Cost", 1000);
            int perLevel= sec.getInt("Level_Cost_Per", 100);

            // Levels are stored under the lower-cased config key, e.g. Enchant_Speed becomes
            // enchant_speed, the same path the hotbar handler reads.
            String dataPath = "players." + player.getUniqueId() + ".enchant_levels." + key.toLowerCase();
            int lvl = plugin.getDataConfig().getInt(dataPath, 0);
            // Price of the next level only: with Cost 1000, Level_Cost_Per 100 and level 3, the
            // lore shows 1300 as '1.3k'.
            int price = baseCost + lvl * perLevel;

            List<String> lore = new ArrayList<>();
            for (String line : sec.getStringList("Lore")) {
                lore.add(MessageUtils.colorize(
                    line.replace("{current_level}", String.valueOf(lvl))
                        .replace("{max_level}", String.valueOf(max))
                        .replace("{token_cost}", formatNumber(price))
                ));
            }
            lore.add("");
            lore.add(MessageUtils.colorize("&7[Left-Click] &e+1 Level"));
            lore.add(MessageUtils.colorize("&7[Right-Click] &e+5 Levels"));
            lore.add(MessageUtils.colorize("&7[Q] &eMax Affordable"));

            ItemStack book = new ItemStack(Material.ENCHANTED_BOOK);
            ItemMeta bm = book.getItemMeta();
            bm.setDisplayName(MessageUtils.colorize(name));
            bm.setLore(lore);
            book.setItemMeta(bm);

            gui.setItem(slots[idx++], book);
        }

        player.openInventory(gui);
    }

    @EventHandler
    public void onClick(InventoryClickEvent e) {
        if (!(e.getWhoClicked() instanceof Player)) return;
        Player player = (Player) e.getWhoClicked();

        String title = MessageUtils.get(player, "pickaxe.gui_title", "&e&lPickaxe Enchants");
        // Any inventory with this title counts as the shop, and every click in it is cancelled so
        // items can't be taken out.
        if (!e.getView().getTitle().equals(title)) return;
        e.setCancelled(true);

        ItemStack clicked = e.getCurrentItem();
        if (clicked == null || clicked.getType() != Material.ENCHANTED_BOOK || !clicked.hasItemMeta()) return;

        ConfigurationSection sect = plugin.getConfig().getConfigurationSection("Pickaxe_Enchants");
        if (sect == null) return;

        // A purchase needs an earlier openEnchantGUI call for this player, and the cached copy
        // must still carry the given-pickaxe marker.
        ItemStack pickaxe = pickaxeCache.get(player.getUniqueId());
        if (pickaxe == null || !pickaxe.hasItemMeta() || !pickaxe.getItemMeta().getPersistentDataContainer().has(
                plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) {
            return;
        }

        // The clicked book is matched back to its config entry by colour-stripped display name,
        // ignoring case; the first matching key wins.
        String clickedName = ChatColor.stripColor(clicked.getItemMeta().getDisplayName());
        for (String key : sect.getKeys(false)) {
            ConfigurationSection sec = sect.getConfigurationSection(key);
            if (sec == null) continue;
            String cfgName = ChatColor.stripColor(MessageUtils.colorize(sec.getString("Name", key)));
            if (!cfgName.equalsIgnoreCase(clickedName)) continue;

            int max      = sec.getInt("Max_Level", 1);
            int baseCost = sec.getInt("Cost", 1000);
            int perLevel = sec.getInt("Level_Cost_Per", 100);

            String dataPath = "players." + player.getUniqueId() + ".enchant_levels." + key.toLowerCase();
            int lvl = plugin.getDataConfig().getInt(dataPath, 0);

            if (lvl >= max) {
                player.sendMessage(
                    MessageUtils.get(player, "pickaxe.upgrade_max")
                        .replace("{enchant}", cfgName)
                );
                return;
            }

            // Left-click and any other click type buy one level; since lvl < max here, a
            // right-click buys between one and five.
            int upgradeAmount = 1;
            if (e.getClick() == ClickType.RIGHT) {
                // Never go past the enchant's max level
                upgradeAmount = Math.min(5, max - lvl);
            } else if (e.getClick() == ClickType.DROP) {
                int playerTokens = plugin.getTokenManager().getTokens(player.getUniqueId());
                // The drop key estimates (tokens − Cost) / Level_Cost_Per, capped at the levels
                // left and raised to at least 1. With 1500 tokens, Cost 1000, per-level 100 and
                // level 3 of 10, this gives min(5, 7) = 5. The loop below still stops at the first
                // price that tryPurchase refuses.
                upgradeAmount = Math.min((playerTokens - baseCost) / Math.max(1, perLevel), max - lvl);
                if (upgradeAmount < 1) upgradeAmount = 1;
            }

            int upgradesDone = 0;
            for (int i = 0; i < upgradeAmount; i++) {
                // Each level is charged separately at its own price: starting from level 2 with
                // Cost 1000 and per-level 100, two levels cost 1200 and then 1300.
                int price = baseCost + ((lvl + i) * perLevel);
                if (plugin.getTokenManager().tryPurchase(player, price)) {
                    upgradesDone++;
                } else {
                    break;
                }
            }
            // Nothing was bought, so the message quotes the next-level price and no data is
            // written.
            if (upgradesDone <= 0) {
                String formattedPrice = formatNumber(baseCost + (lvl * perLevel));
                player.sendMessage(MessageUtils.get(player, "pickaxe.not_enough_tokens")
                    .replace("{price}", formattedPrice));
                return;
            }

            lvl += upgradesDone;
            // The stored level is saved before the item is changed; lore and effects are read from
            // this stored value.
            plugin.getDataConfig().set(dataPath, lvl);
            plugin.saveDataFile();

            ItemMeta im = pickaxe.getItemMeta();
            // Sets the given-pickaxe marker on the copy again so the right-click and hotbar
            // handlers still recognise it.
            im.getPersistentDataContainer().set(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE, (byte)1);
            // The vanilla enchantment is looked up from the key without its 'Enchant_' prefix,
            // upper-cased, so Enchant_Fortune becomes FORTUNE. For keys with no matching Bukkit
            // enchantment, only the stored level and the lore change.
            Enchantment ench = Enchantment.getByName(key.replace("Enchant_", "").toUpperCase());
            if (ench != null) {
                im.addEnchant(ench, lvl, true);
            }
            pickaxe.setItemMeta(im);
            plugin.getPickaxeManager().updatePickaxeLore(
                pickaxe,
                player.getName(),
                plugin.getPickaxeLevel(player.getUniqueId()),
                plugin.getBlocksMined(player.getUniqueId())
            );
            player.getInventory().setItem(pickaxeHand.getOrDefault(player.getUniqueId(), EquipmentSlot.HAND), pickaxe);

            player.sendMessage(
                MessageUtils.get(player, "pickaxe.upgrade_success")
                    .replace("{enchant}", cfgName)
                    .replace("{level}", String.valueOf(lvl))
                    .replace("{added}", String.valueOf(upgradesDone))
            );

            // Reopening rebuilds the books with the new levels and prices and caches a fresh copy.
            openEnchantGUI(player, pickaxe);
            return;
        }
    }

    @EventHandler
    public void onPickaxeRightClick(PlayerInteractEvent e) {
        Player player = e.getPlayer();
        ItemStack item = e.getItem();
        if (item == null || !item.hasItemMeta()) return;
        if (!item.getItemMeta().getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) return;
        // Left-clicks pass through so the pickaxe still mines; right-clicks are cancelled and open
        // the shop.
        if (e.getAction() == Action.RIGHT_CLICK_AIR || e.getAction() == Action.RIGHT_CLICK_BLOCK) {
            e.setCancelled(true);
            pickaxeHand.put(player.getUniqueId(), e.getHand());
            openEnchantGUI(player, item);
        }
    }

    @EventHandler
    public void onHotbarSwitch(PlayerItemHeldEvent e) {
        Player player = e.getPlayer();
        // Delayed by two ticks so getItemInMainHand returns the newly selected item, not the one
        // being switched away from.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            ItemStack held = player.getInventory().getItemInMainHand();
            UUID uuid = player.getUniqueId();

            if (held != null && held.getType() == Material.DIAMOND_PICKAXE
                    && held.hasItemMeta()
                    && held.getItemMeta().getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) {

                // Speed
                int sp = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_speed", 0);
                if (sp > 0) {
                    // The amplifier is level minus one, so level 1 gives Speed I. The duration is
                    // effectively permanent and particles are hidden. The effect is applied again
                    // on each switch to the pickaxe.
                    player.addPotionEffect(new PotionEffect(PotionEffectType.SPEED, Integer.MAX_VALUE, sp - 1, true, false));
                }
                // JumpBoost
                int jb = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_jumpboost", 0);
                if (jb > 0) {
                    player.addPotionEffect(new PotionEffect(PotionEffectType.JUMP_BOOST, Integer.MAX_VALUE, jb - 1, true, false));
                }
                // Fly
                int fl = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_fly", 0);
                // Flight is toggled only in survival, so other game modes keep their own flight
                // setting.
                if (player.getGameMode() == GameMode.SURVIVAL) {
                    player.setAllowFlight(fl > 0);
                }
            } else {
                // Holding anything else removes both effects, whatever granted them.
                player.removePotionEffect(PotionEffectType.SPEED);
                player.removePotionEffect(PotionEffectType.JUMP_BOOST);
                if (player.getGameMode() == GameMode.SURVIVAL) {
                    player.setAllowFlight(false);
                }
            }
        }, 2L);
    }
}
