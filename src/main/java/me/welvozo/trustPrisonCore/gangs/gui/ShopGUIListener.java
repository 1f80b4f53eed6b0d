/*
 * Handles clicks in the gang drug and value shop menus, telling them apart by the GUI holder id
 * prefix and reading the page number from the digits in that id. Every click in such a menu is
 * cancelled. Clicks in the top inventory first go through the navigation slots 48 to 50, and any
 * other click becomes a purchase or sale against the gang's balance in the
 * CorruptedBalanceManager. A clicked drug is matched to its config section under
 * gang_shop.Categories by its stored drug id tag, and a value item by its display name. The gang
 * is saved after each completed trade.
 */
package me.welvozo.trustPrisonCore.gangs.gui;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.corruptedbalance.CorruptedBalanceManager;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.gangs.GangManager;
import me.welvozo.trustPrisonCore.gangs.utils.DrugUtil;
import me.welvozo.trustPrisonCore.gangs.utils.ValueUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ShopGUIListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;
    /**
     * Taken from the plugin once at construction, so every click handled by this listener uses the
     * same balance manager instance.
     */
    private final CorruptedBalanceManager cbManager;

    public ShopGUIListener(TrustPrisonCore plugin, GangManager gangManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
        this.cbManager = plugin.getCorruptedBalanceManager();
    }

    /** Gang-shop GUI click handler (drug shop + value shop). */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent e) {
        // Only player clicks in inventories owned by a GUIHolder are considered; every other
        // inventory passes through untouched.
        if (!(e.getWhoClicked() instanceof Player player)) return;
        if (!(e.getInventory().getHolder() instanceof GUIHolder holder)) return;

        String id = holder.getId();
        boolean isDrugShop = id.startsWith("drug_shop_page");
        boolean isValueShop = id.startsWith("value_shop_page");

        // Both prefixes are checked with startsWith because the page number follows the prefix in
        // the id, as in value_shop_page2.
        if (!isDrugShop && !isValueShop) return;

        // Cancelled before the slot check so that clicks in the player's own inventory below,
        // shift-clicks included, cannot move items into or out of the shop either.
        e.setCancelled(true);
        // Raw slots at or above the top inventory size belong to the player's own inventory and
        // trigger nothing further.
        if (e.getRawSlot() >= e.getView().getTopInventory().getSize()) return;

        Gang gang = gangManager.getPlayerGang(player.getUniqueId());

        int slot = e.getRawSlot();
        ItemStack clicked = e.getCurrentItem();

        // Players without a gang have the menu closed, since every action below needs a gang key
        // and a gang balance.
        if (gang == null) {
            player.closeInventory();
            player.sendMessage(MessageUtils.get(player, "gang.not-in"));
            return;
        }

        // Always handle navigation even when clicking empty slots.
        if (clicked == null || !clicked.hasItemMeta()) {
            // The result is ignored here because an empty or metadata-less slot can never match a
            // shop item.
            handleNavIfAny(player, id, slot, isDrugShop);
            return;
        }

        // Navigation
        if (handleNavIfAny(player, id, slot, isDrugShop)) return;

        // Actions
        if (isDrugShop) {
            handleDrugShop(player, gang, clicked, e.getClick());
        } else if (isValueShop) {
            handleValueShop(player, gang, clicked);
        }
    }

    /**
     * Returns true when the slot is a navigation slot and the click has been consumed. Slot 49
     * closes the menu, 48 goes back only past page 1, and 50 goes forward only if the config has
     * an item on the next page. Slot 50 still returns true when there is no next page, so the
     * click is never treated as a purchase. The gang is looked up again on reopening rather than
     * passed in.
     */
    private boolean handleNavIfAny(Player player, String id, int slot, boolean isDrugShop) {
        int currentPage = getPage(id);

        if (slot == 49) {
            player.closeInventory();
            return true;
        }
        if (slot == 48 && currentPage > 1) {
            if (isDrugShop) new DrugShopGUI(plugin).open(player, gangManager.getPlayerGang(player.getUniqueId()), currentPage - 1);
            else new ValueShopGUI(plugin).open(player, gangManager.getPlayerGang(player.getUniqueId()), currentPage - 1);
            return true;
        }
        if (slot == 50) {
            // Example: on value_shop_page2 this looks for any Value item whose Page is 3; if there
            // is none, the click does nothing.
            if (hasItemsOnPage(isDrugShop ? "Drugs" : "Value", currentPage + 1)) {
                if (isDrugShop) new DrugShopGUI(plugin).open(player, gangManager.getPlayerGang(player.getUniqueId()), currentPage + 1);
                else new ValueShopGUI(plugin).open(player, gangManager.getPlayerGang(player.getUniqueId()), currentPage + 1);
            }
            return true;
        }
        return false;
    }

    /**
     * Scans the category's item keys and returns true at the first section whose Page (default 1)
     * equals the requested page. A missing Items section, or entries that are not sections, count
     * as no items.
     */
    private boolean hasItemsOnPage(String category, int page) {
        ConfigurationSection items = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories." + category + ".Items");
        if (items == null) return false;

        for (String key : items.getKeys(false)) {
            ConfigurationSection sec = items.getConfigurationSection(key);
            if (sec == null) continue;

            if (sec.getInt("Page", 1) != page) continue;
            return true;
        }
        return false;
    }

    private void handleDrugShop(Player player, Gang gang, ItemStack clicked, ClickType click) {
        ConfigurationSection items = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Drugs.Items");
        if (items == null) return;

        // DrugUtil writes this tag in lower case, so the key lookup below must ignore case to
        // match mixed-case config keys.
        String clickedDrugId = me.welvozo.trustPrisonCore.gangs.utils.DrugUtil.getDrugId(clicked);
        if (clickedDrugId == null || clickedDrugId.isBlank()) return;

        String key = null;
        ConfigurationSection sec = null;

        // Match by drug_id metadata (case-insensitive)
        for (String s : items.getKeys(false)) {
            if (s.equalsIgnoreCase(clickedDrugId)) {
                key = s;
                sec = items.getConfigurationSection(s);
                break;
            }
        }

        if (key == null || sec == null) return;

        String name = sec.getString("Name", key).replace("&", "§");
        int buy = sec.getInt("Buy Price", -1);
        int sell = sec.getInt("Sell Price", -1);

        // Support BOTH YAML fields for drug level
        int required = sec.getInt("Level", sec.getInt("RequiredLevel", 1));

        // The gang key names the balance account used for every debit and credit below.
        String gangKey = gangManager.getGangKey(gang);

        // Drug level check (uses the gang's unlocked drug count)
        if (gang.getUnlockedDrugs() < required) {
            player.sendMessage(MessageUtils.get(player, "gang.shop-no-drugs").replace("{level}", String.valueOf(required)));
            return;
        }

        // Middle click sells every unit of this drug the player carries. For example, 12 units at
        // a Sell Price of 50 credit 600 to the gang.
        if (click == ClickType.MIDDLE) {
            int amount = DrugUtil.countDrug(player, key);
            // A count of zero is reported as invalid rather than as a sale of nothing.
            if (amount == 0) {
                player.sendMessage(MessageUtils.get(player, "gang.shop-invalid"));
                return;
            }
            DrugUtil.removeDrug(player, key, amount);
            cbManager.addGangBalance(gangKey, sell * amount);
            gangManager.saveGang(gang);
            player.sendMessage(MessageUtils.get(player, "gang.shop-sell-all-success")
                    .replace("{item}", name)
                    .replace("{drug}", name)
                    .replace("{amount}", String.valueOf(amount))
                    .replace("{gain}", String.valueOf(sell * amount)));
            return;
        }

        // isRightClick also covers shift-right-click, so both sell a single unit; every remaining
        // click type, such as left or shift-left, falls through to buying.
        if (click.isRightClick()) {
            // hasDrug counts the whole inventory, so the unit may be taken from any matching
            // stack.
            if (!DrugUtil.hasDrug(player, key, 1)) {
                player.sendMessage(MessageUtils.get(player, "gang.shop-invalid"));
                return;
            }
            DrugUtil.removeDrug(player, key, 1);
            cbManager.addGangBalance(gangKey, sell);
            gangManager.saveGang(gang);
            player.sendMessage(MessageUtils.get(player, "gang.shop-sell-success")
                    .replace("{item}", name)
                    .replace("{drug}", name)
                    .replace("{amount}", "1")
                    .replace("{gain}", String.valueOf(sell)));
            return;
        }

        // buy
        if (!cbManager.removeGangBalance(gangKey, buy)) {
            player.sendMessage(MessageUtils.get(player, "gang.shop-not-enough")
                    .replace("{item}", name)
                    .replace("{cost}", String.valueOf(buy)));
            return;
        }

        // inventory-full check
        if (player.getInventory().firstEmpty() == -1) {
            player.sendMessage(MessageUtils.get(player, "gang.shop-inventory-full"));
            cbManager.addGangBalance(gangKey, buy);
            return;
        }

        // One freshly built drug is given per click, tagged with the config key so that later
        // sales can find it.
        player.getInventory().addItem(me.welvozo.trustPrisonCore.gangs.utils.DrugUtil.createDrug(key, sec));
        gangManager.saveGang(gang);

        player.sendMessage(MessageUtils.get(player, "gang.shop-buy-success")
                .replace("{item}", name)
                .replace("{amount}", "1")
                .replace("{cost}", String.valueOf(buy)));
    }

    /**
     * Finds the clicked item by comparing its display name with each configured Name after the &
     * to § conversion, which is the same name the display icon was built with. It then charges
     * Cost from the gang balance and gives the player a tagged value item.
     */
    private void handleValueShop(Player player, Gang gang, ItemStack clicked) {
        ConfigurationSection items = plugin.getGangSettings()
                .getConfigurationSection("gang_shop.Categories.Value.Items");
        if (items == null) return;

        String gangKey = gangManager.getGangKey(gang);

        for (String key : items.getKeys(false)) {
            ConfigurationSection sec = items.getConfigurationSection(key);
            if (sec == null) continue;

            String name = sec.getString("Name", key).replace("&", "§");
            // The comparison is exact and case-sensitive, colour codes included.
            if (!clicked.getItemMeta().getDisplayName().equals(name)) continue;

            int cost = sec.getInt("Cost", -1);

            if (!cbManager.removeGangBalance(gangKey, cost)) {
                player.sendMessage(MessageUtils.get(player, "gang.shop-not-enough")
                        .replace("{item}", name)
                        .replace("{cost}", String.valueOf(cost)));
                return;
            }

            // inventory-full check
            if (player.getInventory().firstEmpty() == -1) {
                player.sendMessage(MessageUtils.get(player, "gang.shop-inventory-full"));
                cbManager.addGangBalance(gangKey, cost);
                return;
            }

            // The value item carries the config key and the Value amount in persistent data, and
            // later value checks read these rather than the name.
            player.getInventory().addItem(me.welvozo.trustPrisonCore.gangs.utils.ValueUtil.createValueItem(key, sec));
            gangManager.saveGang(gang);

            player.sendMessage(MessageUtils.get(player, "gang.shop-buy-success")
                    .replace("{item}", name)
                    .replace("{amount}", "1")
                    .replace("{cost}", String.valueOf(cost)));
        }
    }

    /**
     * Strips every non-digit and parses the rest, so value_shop_page3 gives 3. An id with no
     * digits makes parseInt throw, and the page falls back to 1.
     */
    private int getPage(String id) {
        try {
            return Integer.parseInt(id.replaceAll("\\D+", ""));
        } catch (Exception e) {
            return 1;
        }
    }
}
