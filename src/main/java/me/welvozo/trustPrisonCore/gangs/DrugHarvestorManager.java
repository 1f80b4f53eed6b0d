/*
 * Manages a special hoe whose identity, level, harvest count and per-enchant levels are stored as
 * tags in the item's persistent data container, and copies that state into the plugin's data
 * config under a per-player path. createHarvestor builds the item from configured display
 * settings, and applyToolMeta rewrites the tags and rebuilds the name and lore whenever level,
 * progress or enchants change. addHarvestProgress raises the level as the cumulative harvest count
 * crosses configured thresholds. openMenu lays out a 54-slot menu of configured enchants, and
 * handleMenuClick spends the gang's corrupted balance to raise one enchant, saves, and reopens the
 * menu. savePlayerState and syncPlayerState copy state between item and data file, and
 * syncPlayerState rebuilds the tool when saved state exists but no matching item is carried.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.corruptedbalance.CorruptedBalanceManager;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.ItemBuilder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class DrugHarvestorManager {

    public static final String MENU_ID = "drug-harvestor-menu";
    /**
     * Two rows of five slots (20–24 and 29–33) left empty in the menu and handed out to enchant
     * buttons, so at most ten enchants can be shown; any further enchants are skipped once these
     * run out.
     */
    private static final int[] OPEN_MENU_SLOTS = new int[]{20, 21, 22, 23, 24, 29, 30, 31, 32, 33};

    private final TrustPrisonCore plugin;
    /**
     * Marker tag; this class always writes it as byte 1, but isHarvestor also accepts int and
     * string forms under the same key.
     */
    private final NamespacedKey harvestorKey;
    private final NamespacedKey levelKey;
    private final NamespacedKey harvestedCropsKey;
    /**
     * Tag placed on menu buttons holding the enchant's config key, read back by handleMenuClick to
     * know which enchant was clicked.
     */
    private final NamespacedKey enchantMenuKey;

    public DrugHarvestorManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.harvestorKey = new NamespacedKey(plugin, "drug_harvestor");
        this.levelKey = new NamespacedKey(plugin, "drug_harvestor_level");
        this.harvestedCropsKey = new NamespacedKey(plugin, "drug_harvested_crops");
        this.enchantMenuKey = new NamespacedKey(plugin, "drug_harvestor_menu_enchant");
    }

    /**
     * Name, material and lore come from the display section with built-in defaults, and an
     * unrecognised material name falls back to a diamond hoe. The tags are written before
     * applyToolMeta runs, which then rebuilds name and lore from its own template with
     * placeholders filled.
     */
    public ItemStack createHarvestor() {
        ConfigurationSection display = getHoeToolDisplaySection();
        String name = display != null ? display.getString("Name", "&eDrug Harvestor") : "&eDrug Harvestor";
        Material material = Material.matchMaterial(display != null ? display.getString("Item", "DIAMOND_HOE") : "DIAMOND_HOE");
        if (material == null) material = Material.DIAMOND_HOE;

        List<String> lore = display != null ? display.getStringList("Lore") : List.of();
        if (lore == null || lore.isEmpty()) {
            lore = List.of("&7Use this to harvest gang drugs.", "&7Right-click to open enchant menu.");
        }

        ItemStack hoe = new ItemBuilder(material)
            .setName(name)
            .setLore(lore)
            .build();

        boolean unbreakable = display != null ? display.getBoolean("Unbreakable", true) : true;

        // The marker must be set here first, because applyToolMeta returns without doing anything
        // unless isHarvestor already sees the item as a tool.
        hoe.editMeta(meta -> {
            meta.getPersistentDataContainer().set(harvestorKey, PersistentDataType.BYTE, (byte) 1);
            meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, 1);
            meta.getPersistentDataContainer().set(harvestedCropsKey, PersistentDataType.INTEGER, 0);
            meta.setUnbreakable(unbreakable);
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        });

        applyToolMeta(hoe, 1, 0);
        return hoe;
    }

    /**
     * A null owner gives a fresh level-1 tool; otherwise any saved level, harvest count and
     * enchant levels for that player are applied on top.
     */
    public ItemStack createHarvestor(UUID ownerId) {
        ItemStack hoe = createHarvestor();
        if (ownerId != null) {
            applySavedState(ownerId, hoe);
        }
        return hoe;
    }

    /**
     * Checks are tried in order: byte marker 1, int marker 1, then a string marker of "1", "true",
     * "harvestor" or "drug_harvestor" (trimmed, case-insensitive), then any level or progress tag.
     */
    public boolean isHarvestor(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();

        Byte marker = meta.getPersistentDataContainer().has(harvestorKey, PersistentDataType.BYTE)
                ? meta.getPersistentDataContainer().get(harvestorKey, PersistentDataType.BYTE) : null;
        if (marker != null && marker == (byte) 1) {
            return true;
        }

        // Also accept an int marker value.
        Integer intMarker = meta.getPersistentDataContainer().has(harvestorKey, PersistentDataType.INTEGER)
                ? meta.getPersistentDataContainer().get(harvestorKey, PersistentDataType.INTEGER) : null;
        if (intMarker != null && intMarker == 1) {
            return true;
        }

        // Also accept string marker styles.
        String stringMarker = meta.getPersistentDataContainer().has(harvestorKey, PersistentDataType.STRING)
                ? meta.getPersistentDataContainer().get(harvestorKey, PersistentDataType.STRING) : null;
        if (stringMarker != null) {
            String normalized = stringMarker.trim().toLowerCase(Locale.ROOT);
            if (normalized.equals("1") || normalized.equals("true") || normalized.equals("harvestor") || normalized.equals("drug_harvestor")) {
                return true;
            }
        }

        // Also accept tools that only carry level/progress data.
        Integer level = meta.getPersistentDataContainer().get(levelKey, PersistentDataType.INTEGER);
        Integer harvested = meta.getPersistentDataContainer().get(harvestedCropsKey, PersistentDataType.INTEGER);
        return level != null || harvested != null;
    }

    /**
     * Adopts an untagged item that looks like the configured tool: same material, a display name
     * and some lore, and a name equal to the configured one ignoring colours and case. The lore's
     * content is not compared, and unlike createHarvestor this returns false when no display
     * section is configured.
     */
    public boolean tryTagAsHarvestor(ItemStack item) {
        if (item == null) return false;
        if (isHarvestor(item)) return true;

        ConfigurationSection display = getHoeToolDisplaySection();
        if (display == null) return false;

        // Material is read from "Item", then "Material", then defaults to DIAMOND_HOE.
        Material expectedMaterial = Material.matchMaterial(display.getString("Item", display.getString("Material", "DIAMOND_HOE")));
        if (expectedMaterial == null) expectedMaterial = Material.DIAMOND_HOE;
        if (item.getType() != expectedMaterial || !item.hasItemMeta()) return false;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName() || !meta.hasLore()) return false;

        String expectedName = MessageUtils.colorize(display.getString("Name", "&eDrug Harvestor"));
        String currentName = meta.getDisplayName();
        if (expectedName == null || currentName == null) return false;
        // Colour codes are stripped from both names before comparing, so a configured "&eDrug
        // Harvestor" matches an item named "drug harvestor" in any colour.
        if (!ChatColor.stripColor(expectedName).equalsIgnoreCase(ChatColor.stripColor(currentName))) return false;

        // Level and progress already on the item are kept; only tags that are missing get their
        // starting values of 1 and 0.
        item.editMeta(itemMeta -> {
            itemMeta.getPersistentDataContainer().set(harvestorKey, PersistentDataType.BYTE, (byte) 1);
            if (itemMeta.getPersistentDataContainer().get(levelKey, PersistentDataType.INTEGER) == null) {
                itemMeta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, 1);
            }
            if (itemMeta.getPersistentDataContainer().get(harvestedCropsKey, PersistentDataType.INTEGER) == null) {
                itemMeta.getPersistentDataContainer().set(harvestedCropsKey, PersistentDataType.INTEGER, 0);
            }
        });

        // The tags just written are read back so the rebuilt lore shows the item's real level and
        // progress.
        applyToolMeta(item, getToolLevel(item), getHarvestedCrops(item));
        return true;
    }

    /**
     * Returns 1 for a non-tool or a missing tag, and a stored 0 or negative level also reads as 1.
     */
    public int getToolLevel(ItemStack item) {
        if (!isHarvestor(item) || item.getItemMeta() == null) return 1;
        Integer level = item.getItemMeta().getPersistentDataContainer().get(levelKey, PersistentDataType.INTEGER);
        return Math.max(1, level == null ? 1 : level);
    }

    /**
     * Returns 0 for a non-tool or a missing tag; negative stored counts read as 0.
     */
    public int getHarvestedCrops(ItemStack item) {
        if (!isHarvestor(item) || item.getItemMeta() == null) return 0;
        Integer harvested = item.getItemMeta().getPersistentDataContainer().get(harvestedCropsKey, PersistentDataType.INTEGER);
        return Math.max(0, harvested == null ? 0 : harvested);
    }

    /**
     * The level is stored under a per-enchant key built by enchantLevelKey; an absent tag means
     * level 0.
     */
    public int getEnchantLevel(ItemStack item, String enchantId) {
        if (!isHarvestor(item) || item.getItemMeta() == null || enchantId == null) return 0;
        NamespacedKey key = enchantLevelKey(enchantId);
        Integer level = item.getItemMeta().getPersistentDataContainer().get(key, PersistentDataType.INTEGER);
        return Math.max(0, level == null ? 0 : level);
    }

    /**
     * Tries the identifier as an exact enchant key first; if that gives 0, it scans configured
     * enchants in key order and returns the level of the first whose normalised key or display
     * name contains the normalised identifier. For example "speed" matches a key "Harvest_Speed"
     * ("harvestspeed"), and that first match is returned even if its level is 0.
     */
    public int getConfiguredEnchantLevel(ItemStack item, String enchantIdentifier) {
        if (enchantIdentifier == null || enchantIdentifier.isBlank()) return 0;

        int direct = getEnchantLevel(item, enchantIdentifier);
        if (direct > 0) return direct;

        ConfigurationSection enchants = getHoeEnchantsSection();
        if (enchants == null) return direct;

        String normalizedNeedle = normalizeEnchantIdentifier(enchantIdentifier);
        for (String key : enchants.getKeys(false)) {
            ConfigurationSection sec = enchants.getConfigurationSection(key);
            if (!matchesEnchantIdentifier(key, sec, normalizedNeedle)) {
                continue;
            }

            return getEnchantLevel(item, key);
        }

        return direct;
    }

    /**
     * Uses the same first-match search as getConfiguredEnchantLevel and returns that section's
     * Max_Level; the result is never below 1, and the fallback is used when nothing matches.
     */
    public int getConfiguredEnchantMaxLevel(String enchantIdentifier, int fallback) {
        if (enchantIdentifier == null || enchantIdentifier.isBlank()) return Math.max(1, fallback);

        ConfigurationSection enchants = getHoeEnchantsSection();
        if (enchants == null) return Math.max(1, fallback);

        String normalizedNeedle = normalizeEnchantIdentifier(enchantIdentifier);
        for (String key : enchants.getKeys(false)) {
            ConfigurationSection sec = enchants.getConfigurationSection(key);
            if (!matchesEnchantIdentifier(key, sec, normalizedNeedle)) {
                continue;
            }
            return Math.max(1, sec.getInt("Max_Level", fallback));
        }

        return Math.max(1, fallback);
    }

    /**
     * Non-positive amounts are ignored. The harvest count is cumulative and never reset on level
     * up, and every call writes the state to the data file.
     */
    public void addHarvestProgress(Player player, ItemStack tool, int amount) {
        if (player == null || amount <= 0 || !isHarvestor(tool)) return;

        int level = getToolLevel(tool);
        int harvested = getHarvestedCrops(tool) + amount;

        int maxLevel = getMaxToolLevel();
        boolean leveledUp = false;

        // Can climb several levels in one call. With thresholds of 10 for level 2 and 25 for level
        // 3 and a max of 3, a level-1 tool at 8 harvests given 4 more reaches 12, passes 10 to
        // level 2, and stops because 12 is below 25.
        while (level < maxLevel) {
            int requiredForNext = getRequiredHarvests(level + 1);
            if (harvested < requiredForNext) break;
            level++;
            leveledUp = true;
        }

        applyToolMeta(tool, level, harvested);
        saveHarvestorState(player.getUniqueId(), tool);

        if (leveledUp) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-level-up", "&aYour Drug Harvestor reached level &e{level}&a!")
                .replace("{level}", String.valueOf(level)));
        }
    }

    /**
     * Builds the tool with any saved state, drops whatever does not fit at the player's feet, and
     * saves so a first-time player's level-1 state is recorded.
     */
    public void giveTo(Player player) {
        if (player == null) return;
        ItemStack hoe = createHarvestor(player.getUniqueId());
        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(hoe);
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
        saveHarvestorState(player.getUniqueId(), hoe);
        player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-given"));
    }

    /**
     * Clamps into 1..max level and keeps the harvest count; this only changes the item and does
     * not write the data file, so saved state changes on the next save.
     */
    public void setToolLevel(ItemStack tool, int level) {
        if (!isHarvestor(tool)) return;
        int clampedLevel = Math.max(1, Math.min(level, getMaxToolLevel()));
        applyToolMeta(tool, clampedLevel, getHarvestedCrops(tool));
    }

    public int getMaxConfiguredToolLevel() {
        return getMaxToolLevel();
    }

    /**
     * Saves only one tool: the one in the main hand if it qualifies, otherwise the first
     * qualifying inventory item. tryTagAsHarvestor may tag a look-alike item as a side effect.
     */
    public void savePlayerState(Player player) {
        if (player == null) return;

        ItemStack mainHand = player.getInventory().getItemInMainHand();
        if (mainHand != null && (isHarvestor(mainHand) || tryTagAsHarvestor(mainHand))) {
            saveHarvestorState(player.getUniqueId(), mainHand);
            return;
        }

        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            if (isHarvestor(item) || tryTagAsHarvestor(item)) {
                saveHarvestorState(player.getUniqueId(), item);
                return;
            }
        }
    }

    /**
     * Every qualifying item found gets the saved state applied, so multiple tools end up with the
     * same data. A new tool is created only when none was found and saved state exists, with
     * overflow dropped at the player's feet.
     */
    public void syncPlayerState(Player player) {
        if (player == null) return;
        UUID playerId = player.getUniqueId();

        boolean found = false;
        for (ItemStack item : player.getInventory().getContents()) {
            if (item == null) continue;
            if (isHarvestor(item) || tryTagAsHarvestor(item)) {
                applySavedState(playerId, item);
                found = true;
            }
        }

        if (!found && hasSavedState(playerId)) {
            ItemStack restored = createHarvestor(playerId);
            Map<Integer, ItemStack> leftovers = player.getInventory().addItem(restored);
            if (!leftovers.isEmpty()) {
                leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
            }
        }
    }

    /**
     * Does nothing unless the tool is in the main hand. All slots are filled with panes, the
     * enchant slots are then cleared, and a single-item copy of the tool is placed in slot 4 as a
     * status display.
     */
    public void openMenu(Player player) {
        ItemStack tool = player.getInventory().getItemInMainHand();
        if (!isHarvestor(tool)) return;

        int level = getToolLevel(tool);

        String title = MessageUtils.colorize(getHoeMenuTitle());
        Inventory inventory = Bukkit.createInventory(new GUIHolder(MENU_ID), 54, title);

        ItemStack filler = new ItemBuilder(Material.RED_STAINED_GLASS_PANE).setName(" ").build();
        for (int i = 0; i < inventory.getSize(); i++) {
            inventory.setItem(i, filler);
        }

        for (int slot : OPEN_MENU_SLOTS) {
            inventory.setItem(slot, null);
        }

        ItemStack status = tool.clone();
        status.setAmount(1);
        inventory.setItem(4, status);

        ConfigurationSection enchants = getHoeEnchantsSection();
        // With no enchants configured, a barrier is shown in the middle slot and the menu opens
        // without buttons.
        if (enchants == null || enchants.getKeys(false).isEmpty()) {
            inventory.setItem(22, new ItemBuilder(Material.BARRIER).setName("&7No enchants configured").build());
            player.openInventory(inventory);
            return;
        }

        List<String> enchantKeys = new ArrayList<>(enchants.getKeys(false));
        List<Integer> availableSlots = new ArrayList<>();
        for (int slot : OPEN_MENU_SLOTS) {
            availableSlots.add(slot);
        }

        Set<Integer> usedSlots = new HashSet<>();
        for (String enchantId : enchantKeys) {
            ConfigurationSection enchantSec = enchants.getConfigurationSection(enchantId);
            if (enchantSec == null) continue;

            ConfigurationSection display = enchantSec.getConfigurationSection("Display");
            // Uses the configured Display.Slot when it is one of the free enchant slots; otherwise
            // the first free slot in OPEN_MENU_SLOTS order. If two enchants both ask for slot 22,
            // the first gets 22 and the second gets 20.
            int targetSlot = display != null ? display.getInt("Slot", -1) : -1;
            if (!availableSlots.contains(targetSlot) || usedSlots.contains(targetSlot)) {
                if (availableSlots.isEmpty()) {
                    break;
                }
                targetSlot = availableSlots.get(0);
            }

            // The cast makes this remove the slot value rather than the element at that index.
            availableSlots.remove((Integer) targetSlot);
            usedSlots.add(targetSlot);

            String enchantName = display != null ? display.getString("Name", enchantId) : enchantId;

            List<String> lore = new ArrayList<>();
            if (display != null) {
                // Configured lore lines get live values; {token_cost} and {cost} both take
                // Cost_Per_Level.
                for (String line : display.getStringList("Lore")) {
                    lore.add(MessageUtils.colorize(line
                        .replace("{current_level}", String.valueOf(getEnchantLevel(tool, enchantId)))
                        .replace("{max_level}", String.valueOf(enchantSec.getInt("Max_Level", 1)))
                        .replace("{token_cost}", String.valueOf(enchantSec.getInt("Cost_Per_Level", 0)))
                        .replace("{cost}", String.valueOf(enchantSec.getInt("Cost_Per_Level", 0)))
                        .replace("{required_level}", String.valueOf(enchantSec.getInt("Required_Level_Per_Enchant", 1)))));
                }
            }

            Material mat = display != null ? Material.matchMaterial(display.getString("Item", "ENCHANTED_BOOK")) : Material.ENCHANTED_BOOK;
            if (mat == null) mat = Material.ENCHANTED_BOOK;

            int currentLevel = getEnchantLevel(tool, enchantId);
            int maxLevel = enchantSec.getInt("Max_Level", 1);
            int requiredHoeLevel = enchantSec.getInt("Required_Level_Per_Enchant", 1);
            int cost = enchantSec.getInt("Cost_Per_Level", 0);

            // Fixed status lines are appended after the configured lore; the lock state compares
            // the tool level with Required_Level_Per_Enchant.
            lore.add("");
            lore.add(MessageUtils.colorize("&7Current: &e" + currentLevel + "&7/&e" + maxLevel));
                    lore.add(MessageUtils.colorize("&7Required Hoe Level: &e" + requiredHoeLevel));
                    lore.add(MessageUtils.colorize("&7Cost: &c☼" + cost + " CB"));
            lore.add(MessageUtils.colorize("&7Status: " + (level >= requiredHoeLevel ? "&aUnlocked" : "&cLocked")));
            lore.add(MessageUtils.colorize("&7[Left-Click] &e+1 Level"));
            lore.add(MessageUtils.colorize("&7[Right-Click] &e+5 Levels"));
            lore.add(MessageUtils.colorize("&7[Q] &eMax Affordable"));

            ItemStack enchantItem = new ItemBuilder(mat).setName(enchantName).setLore(lore).build();
            // The enchant key is stored on the button so handleMenuClick can find the config
            // section.
            enchantItem.editMeta(meta -> meta.getPersistentDataContainer().set(enchantMenuKey, PersistentDataType.STRING, enchantId));
            inventory.setItem(targetSlot, enchantItem);
        }

        player.openInventory(inventory);
    }

    /**
     * Checks run in order: clicked button has an enchant tag, tool in main hand, enchant section
     * exists (exact key, then case-insensitive), enchant below max, tool level high enough, player
     * in a gang. Each failure stops with a message or silently.
     */
    public void handleMenuClick(Player player, ItemStack clicked, ClickType clickType) {
        if (player == null || clicked == null || !clicked.hasItemMeta()) return;

        String enchantId = clicked.getItemMeta().getPersistentDataContainer().get(enchantMenuKey, PersistentDataType.STRING);
        if (enchantId == null || enchantId.isBlank()) return;

        ItemStack tool = player.getInventory().getItemInMainHand();
        if (!isHarvestor(tool)) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-required"));
            return;
        }

        ConfigurationSection enchantSec = getEnchantSection(enchantId);
        if (enchantSec == null) return;

        int toolLevel = getToolLevel(tool);
        int currentEnchantLevel = getEnchantLevel(tool, enchantId);
        int maxLevel = enchantSec.getInt("Max_Level", 1);
        int requiredHoeLevel = enchantSec.getInt("Required_Level_Per_Enchant", 1);
        int cost = enchantSec.getInt("Cost_Per_Level", 0);

        if (currentEnchantLevel >= maxLevel) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-enchant-max", "&cThis enchant is already max level."));
            return;
        }

        if (toolLevel < requiredHoeLevel) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-enchant-requirement", "&cYour Drug Harvestor must be level {level}.")
                .replace("{level}", String.valueOf(requiredHoeLevel)));
            return;
        }

        Gang gang = plugin.getGangManager().getPlayerGang(player.getUniqueId());
        if (gang == null) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-enchant-no-gang", "&cYou must be in a gang to upgrade hoe enchants."));
            return;
        }

        String gangKey = plugin.getGangManager().getGangKey(gang);
        CorruptedBalanceManager cbManager = plugin.getCorruptedBalanceManager();

        int requestedUpgrades;
        // Drop clicks (Q or Ctrl+Q) ask for every remaining level, right-clicks ask for 5, and any
        // other click, including a null type, asks for 1.
        if (clickType == ClickType.DROP || clickType == ClickType.CONTROL_DROP) {
            requestedUpgrades = maxLevel - currentEnchantLevel;
        } else if (clickType != null && clickType.isRightClick()) {
            requestedUpgrades = 5;
        } else {
            requestedUpgrades = 1;
        }

        // Limits the request to the levels left: at 3 of 10 a right-click asks for 5, at 8 of 10
        // it asks for 2.
        requestedUpgrades = Math.max(1, Math.min(requestedUpgrades, maxLevel - currentEnchantLevel));

        // For drop clicks with a cost, the request is cut to what the gang balance covers: a
        // balance of 250 at cost 100 allows 2. A balance below one cost gives 0 and leads to the
        // not-enough message; a cost of 0 never limits.
        if (clickType == ClickType.DROP || clickType == ClickType.CONTROL_DROP) {
            if (cost > 0) {
                int affordable = cbManager.getGangBalance(gangKey) / cost;
                requestedUpgrades = Math.min(requestedUpgrades, affordable);
            }
        }

        int upgradesDone = 0;
        // Charges one level at a time and stops at the first failed removal, so a request can be
        // partly fulfilled and only paid levels are granted.
        for (int i = 0; i < requestedUpgrades; i++) {
            if (cost > 0) {
                if (!cbManager.removeGangBalance(gangKey, cost)) {
                    break;
                }
            }
            upgradesDone++;
        }

        if (upgradesDone <= 0) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-enchant-not-enough-cb", "&cYour gang does not have enough CB. Need {cost}.")
                .replace("{cost}", String.valueOf(cost)));
            return;
        }

        // Writes the new enchant level, rebuilds the lore to list it, saves, then reopens the menu
        // so button lore shows the new values.
        int newLevel = currentEnchantLevel + upgradesDone;
        applyEnchantLevel(tool, enchantId, newLevel);
        applyToolMeta(tool, toolLevel, getHarvestedCrops(tool));
        saveHarvestorState(player.getUniqueId(), tool);

        player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-enchant-upgraded", "&aUpgraded {enchant} to level {level} (+{added}).")
            .replace("{enchant}", enchantId)
            .replace("{level}", String.valueOf(newLevel))
            .replace("{added}", String.valueOf(upgradesDone)));

        openMenu(player);
    }

    private void applyEnchantLevel(ItemStack tool, String enchantId, int level) {
        if (!isHarvestor(tool) || enchantId == null) return;
        NamespacedKey key = enchantLevelKey(enchantId);
        // Negative levels are stored as 0.
        tool.editMeta(meta -> meta.getPersistentDataContainer().set(key, PersistentDataType.INTEGER, Math.max(0, level)));
    }

    /**
     * Rewrites all three core tags and rebuilds the name and lore from the configured template.
     * Lore lines holding {hoe_enchant_lines} expand into one line per active enchant, or a "None"
     * line, with any other text from that line kept above them.
     */
    private void applyToolMeta(ItemStack tool, int level, int harvested) {
        if (!isHarvestor(tool)) return;
        ConfigurationSection display = getHoeToolDisplaySection();

        String configuredName = display != null ? display.getString("Name", "&eDrug Harvestor") : "&eDrug Harvestor";
        List<String> configuredLore = display != null ? display.getStringList("Lore") : List.of();
        if (configuredLore == null || configuredLore.isEmpty()) {
            configuredLore = List.of("&7Level: &e{level}", "&7Can only harvest gang drugs", "&7Right-Click to open enchant menu");
        }
        List<String> loreTemplate = new ArrayList<>(configuredLore);

        boolean unbreakable = display != null ? display.getBoolean("Unbreakable", true) : true;
        // {needed} shows the threshold for the next level, capped at max: at level 2 of 5 it shows
        // the level-3 threshold, and at level 5 it shows the level-5 threshold.
        int nextLevel = Math.min(level + 1, getMaxToolLevel());
        int needed = getRequiredHarvests(nextLevel);
        int finalLevel = Math.max(1, level);
        int finalHarvested = Math.max(0, harvested);

        // Built before editMeta because it reads the enchant tags already on the tool.
        List<String> enchantLines = buildHoeEnchantLines(tool);

        tool.editMeta(meta -> {
            meta.getPersistentDataContainer().set(harvestorKey, PersistentDataType.BYTE, (byte) 1);
            meta.getPersistentDataContainer().set(levelKey, PersistentDataType.INTEGER, finalLevel);
            meta.getPersistentDataContainer().set(harvestedCropsKey, PersistentDataType.INTEGER, finalHarvested);

            meta.setDisplayName(MessageUtils.colorize(replaceHoePlaceholders(configuredName, finalLevel, finalHarvested)
                .replace("{needed}", String.valueOf(needed))));

            List<String> lore = new ArrayList<>();
            for (String line : loreTemplate) {
                String replaced = replaceHoePlaceholders(line, finalLevel, finalHarvested).replace("{needed}", String.valueOf(needed));
                // This placeholder can expand into several lore lines, so it is handled outside
                // the single-line replacement.
                if (replaced.contains("{hoe_enchant_lines}")) {
                    String remaining = replaced.replace("{hoe_enchant_lines}", "").trim();
                    if (!remaining.isEmpty()) {
                        lore.add(MessageUtils.colorize(remaining));
                    }
                    if (enchantLines.isEmpty()) {
                        lore.add(MessageUtils.colorize("&c&l| &7None"));
                    } else {
                        lore.addAll(enchantLines);
                    }
                } else {
                    lore.add(MessageUtils.colorize(replaced));
                }
            }

            meta.setLore(lore);
            meta.setUnbreakable(unbreakable);
            meta.addItemFlags(ItemFlag.HIDE_UNBREAKABLE);
        });
    }

    /**
     * One line per configured enchant whose level is above 0, in config key order; colours are
     * stripped from the display name so the line's own colours apply.
     */
    private List<String> buildHoeEnchantLines(ItemStack tool) {
        List<String> lines = new ArrayList<>();
        ConfigurationSection enchants = getHoeEnchantsSection();
        if (enchants == null) return lines;

        for (String enchantId : enchants.getKeys(false)) {
            int level = getEnchantLevel(tool, enchantId);
            if (level <= 0) continue;

            ConfigurationSection sec = enchants.getConfigurationSection(enchantId);
            String displayName = sec != null ? sec.getString("Display.Name", enchantId) : enchantId;
            displayName = ChatColor.stripColor(MessageUtils.colorize(displayName));

            lines.add(MessageUtils.colorize("&c&l| &f" + displayName + " &6" + level));
        }

        return lines;
    }

    private String replaceHoePlaceholders(String input, int level, int harvested) {
        if (input == null) return "";
        int nextLevel = Math.min(level + 1, getMaxToolLevel());
        int required = getRequiredHarvests(nextLevel);

        return input
            .replace("{level}", String.valueOf(level))
            .replace("{harvested}", String.valueOf(harvested))
            .replace("{needed}", String.valueOf(required));
    }

    /**
     * Reads Crops_Harvested_Needed from the section named by the level number. Without a levels
     * section or that level's section it uses (level - 1) * 5, so level 4 needs 15; a present
     * section without the key needs 0.
     */
    private int getRequiredHarvests(int level) {
        ConfigurationSection levels = getHoeLevelsSection();
        if (levels == null) return Math.max(0, (level - 1) * 5);

        ConfigurationSection sec = levels.getConfigurationSection(String.valueOf(level));
        if (sec == null) return Math.max(0, (level - 1) * 5);

        return Math.max(0, sec.getInt("Crops_Harvested_Needed", 0));
    }

    /**
     * The highest numeric key in the levels section, at least 1; non-numeric keys are ignored, and
     * without a levels section the tool can never level up.
     */
    private int getMaxToolLevel() {
        ConfigurationSection levels = getHoeLevelsSection();
        if (levels == null) return 1;

        int max = 1;
        for (String key : levels.getKeys(false)) {
            try {
                max = Math.max(max, Integer.parseInt(key));
            } catch (NumberFormatException ignored) {
            }
        }
        return max;
    }

    /**
     * Writes level and harvest count, then clears and rewrites the enchant section so enchants no
     * longer on the tool do not remain; only levels above 0 are stored. The data file is written
     * on every call.
     */
    private void saveHarvestorState(UUID playerId, ItemStack tool) {
        if (playerId == null || !isHarvestor(tool)) return;

        String basePath = getPlayerDataPath(playerId);
        plugin.getDataConfig().set(basePath + ".level", getToolLevel(tool));
        plugin.getDataConfig().set(basePath + ".harvested", getHarvestedCrops(tool));

        // Setting the path to null removes the previous enchant entries before the current ones
        // are written.
        plugin.getDataConfig().set(basePath + ".enchants", null);
        ConfigurationSection enchants = getHoeEnchantsSection();
        if (enchants != null) {
            for (String enchantId : enchants.getKeys(false)) {
                int enchantLevel = getEnchantLevel(tool, enchantId);
                if (enchantLevel > 0) {
                    plugin.getDataConfig().set(basePath + ".enchants." + toDataEnchantKey(enchantId), enchantLevel);
                }
            }
        }

        plugin.saveDataFile();
    }

    /**
     * Saved values win, but a missing level or harvest entry falls back to the item's own value.
     * Enchants absent from the data are left as they are on the item, and the level is clamped
     * into 1..max before the lore is rebuilt.
     */
    private void applySavedState(UUID playerId, ItemStack tool) {
        if (playerId == null || !isHarvestor(tool) || !hasSavedState(playerId)) return;

        String basePath = getPlayerDataPath(playerId);
        int level = plugin.getDataConfig().getInt(basePath + ".level", getToolLevel(tool));
        int harvested = plugin.getDataConfig().getInt(basePath + ".harvested", getHarvestedCrops(tool));

        ConfigurationSection enchants = getHoeEnchantsSection();
        if (enchants != null) {
            for (String enchantId : enchants.getKeys(false)) {
                String enchantPath = basePath + ".enchants." + toDataEnchantKey(enchantId);
                if (!plugin.getDataConfig().contains(enchantPath)) continue;
                int enchantLevel = Math.max(0, plugin.getDataConfig().getInt(enchantPath, 0));
                applyEnchantLevel(tool, enchantId, enchantLevel);
            }
        }

        int clampedLevel = Math.max(1, Math.min(level, getMaxToolLevel()));
        applyToolMeta(tool, clampedLevel, Math.max(0, harvested));
    }

    /**
     * Saved state exists when a level or an enchant section is stored; a harvest count alone does
     * not count.
     */
    private boolean hasSavedState(UUID playerId) {
        if (playerId == null) return false;
        String basePath = getPlayerDataPath(playerId);
        return plugin.getDataConfig().contains(basePath + ".level")
            || plugin.getDataConfig().contains(basePath + ".enchants");
    }

    private String getPlayerDataPath(UUID playerId) {
        return "players." + playerId + ".drug_harvestor";
    }

    /**
     * Lower-cases and turns anything outside letters, digits, "_" and "-" into "_", so "Harvest
     * Speed" becomes "harvest_speed". Dots are replaced too because they separate path levels in
     * Bukkit configuration paths.
     */
    private String toDataEnchantKey(String enchantId) {
        if (enchantId == null) return "unknown";
        return enchantId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
    }

    /**
     * Looks under the gang shop path first, then the top-level Hoe_Tool path, then the whole
     * Drug_Harvestor section.
     */
    private ConfigurationSection getHoeToolDisplaySection() {
        ConfigurationSection sec = plugin.getGangSettings().getConfigurationSection("gang_shop.Hoe_Tool.Display");
        if (sec != null) return sec;
        sec = plugin.getGangSettings().getConfigurationSection("Hoe_Tool.Display");
        if (sec != null) return sec;

        return plugin.getGangSettings().getConfigurationSection("Drug_Harvestor");
    }

    /**
     * Levels may sit inside the display section or beside it, under either the gang shop or the
     * top-level path; the first found wins.
     */
    private ConfigurationSection getHoeLevelsSection() {
        ConfigurationSection sec = plugin.getGangSettings().getConfigurationSection("gang_shop.Hoe_Tool.Display.Levels");
        if (sec != null) return sec;
        sec = plugin.getGangSettings().getConfigurationSection("gang_shop.Hoe_Tool.Levels");
        if (sec != null) return sec;
        sec = plugin.getGangSettings().getConfigurationSection("Hoe_Tool.Display.Levels");
        if (sec != null) return sec;
        return plugin.getGangSettings().getConfigurationSection("Hoe_Tool.Levels");
    }

    private ConfigurationSection getHoeEnchantsSection() {
        ConfigurationSection sec = plugin.getGangSettings().getConfigurationSection("gang_shop.Hoe_Enchantments");
        if (sec != null) return sec;
        return plugin.getGangSettings().getConfigurationSection("Hoe_Enchantments");
    }

    /**
     * Exact key first, then the first key equal ignoring case; null when neither exists.
     */
    private ConfigurationSection getEnchantSection(String enchantId) {
        ConfigurationSection root = getHoeEnchantsSection();
        if (root == null) return null;

        ConfigurationSection direct = root.getConfigurationSection(enchantId);
        if (direct != null) return direct;

        for (String key : root.getKeys(false)) {
            if (key.equalsIgnoreCase(enchantId)) {
                return root.getConfigurationSection(key);
            }
        }

        return null;
    }

    /**
     * A blank title is skipped like a missing one before the last path and its default are used.
     */
    private String getHoeMenuTitle() {
        String title = plugin.getGangSettings().getString("gang_shop.Hoe_Tool.Menu.Title");
        if (title != null && !title.isBlank()) return title;

        title = plugin.getGangSettings().getString("Hoe_Tool.Menu.Title");
        if (title != null && !title.isBlank()) return title;

        return plugin.getGangSettings().getString("Drug_Harvestor.Menu.Title", "&6Drug Harvestor Enchants");
    }

    /**
     * Namespaced key names allow only lower-case letters, digits, ".", "_", "-" and "/", so other
     * characters become "_": "Harvest Speed" gives "drug_harv_ench_harvest_speed".
     */
    private NamespacedKey enchantLevelKey(String enchantId) {
        String sanitized = enchantId.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
        return new NamespacedKey(plugin, "drug_harv_ench_" + sanitized);
    }

    /**
     * Matches on the config key first, then on Display.Name; a substring match is enough, so short
     * identifiers can match more than one enchant, and an empty identifier matches none.
     */
    private boolean matchesEnchantIdentifier(String key, ConfigurationSection sec, String normalizedNeedle) {
        if (normalizedNeedle.isEmpty()) return false;

        String keyNormalized = normalizeEnchantIdentifier(key);
        if (keyNormalized.equals(normalizedNeedle) || keyNormalized.contains(normalizedNeedle)) {
            return true;
        }

        String displayName = sec != null ? sec.getString("Display.Name", "") : "";
        String displayNormalized = normalizeEnchantIdentifier(displayName);
        return displayNormalized.equals(normalizedNeedle) || displayNormalized.contains(normalizedNeedle);
    }

    /**
     * Translates colour codes so they can be stripped, then keeps only lower-case letters and
     * digits: "&6Harvest Speed" becomes "harvestspeed".
     */
    private String normalizeEnchantIdentifier(String input) {
        if (input == null) return "";
        return ChatColor.stripColor(MessageUtils.colorize(input))
            .toLowerCase(Locale.ROOT)
            .replaceAll("[^a-z0-9]", "");
    }
}
