/*
 * Guards gang home regions and turns configured crops inside them into harvestable drugs. Each
 * block break, place and grow is matched to a home by scanning every home's region. Outsiders
 * without op or the bypass permission are cancelled and warned, with one shared cooldown for break
 * and place warnings. For members, a broken block whose type matches a configured drug gets custom
 * handling: vanilla drops are suppressed, a harvestor tool is required, sneaking uproots the
 * plant, and otherwise a ripe crop is harvested with fortune and optional replanting. Bonus growth
 * runs a tick after growth events, and menu opening, menu clicks and join/quit state go to the
 * harvestor manager.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.utils.DrugUtil;
import me.welvozo.trustPrisonCore.utils.GUIHolder;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.data.Ageable;
import org.bukkit.block.data.BlockData;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockGrowEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public class GangIslandDrugListener implements Listener {
    /**
     * Minimum gap between denial messages for one player; a player spamming breaks is told once
     * per 5000 ms.
     */
    private static final long OUTSIDER_MESSAGE_COOLDOWN_MS = 5000L;
    private static final String ISLAND_BLOCK_BYPASS_PERMISSION = "trustprisoncore.gangisland.blocks";

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;
    private final DrugHarvestorManager harvestorManager;
    /**
     * Player UUID to the earliest time, in epoch ms, when the next denial message may be sent;
     * break and place denials share it, so either one silences the other.
     */
    private final Map<UUID, Long> outsiderMessageCooldown = new HashMap<>();

    public GangIslandDrugListener(TrustPrisonCore plugin, GangManager gangManager, DrugHarvestorManager harvestorManager) {
        this.plugin = plugin;
        this.gangManager = gangManager;
        this.harvestorManager = harvestorManager;
    }

    /**
     * LOWEST makes this run before other listeners, so outsider cancels and drug handling come
     * first; breaks that are already cancelled are skipped.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlock();
        GangHome home = findHome(block.getLocation());
        if (home == null) {
            return;
        }
        boolean bypass = hasIslandBypass(player);

        // Outsiders are blocked on every block in the region, not only drug crops.
        if (!bypass && !isPlayerInHomeGang(player, home)) {
            event.setCancelled(true);
            sendOutsiderBreakMessage(player);
            return;
        }

        DrugDefinition drug = findDrugByBrokenBlock(block);
        if (drug == null) {
            return;
        }

        // Custom behavior: no drops unless harvesting requirements are met.
        event.setCancelled(true);
        // Cancelling keeps the block in place so the steps below decide whether it is removed,
        // reset or left standing; vanilla drops and experience are also cleared.
        event.setDropItems(false);
        event.setExpToDrop(0);

        ItemStack tool = player.getInventory().getItemInMainHand();
        // tryTagAsHarvestor runs before the isHarvestor check, so any tag it applies counts for
        // this same swing.
        harvestorManager.tryTagAsHarvestor(tool);
        if (!harvestorManager.isHarvestor(tool)) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-harvestor-required"));
            return;
        }

        int fortuneLevel = getHarvestFortuneLevel(tool);

        // Sneaking uproots whatever the growth stage (a whole sugar cane column), returns one item
        // from DrugUtil.createDrug instead of the harvest reward, and skips fortune and harvest
        // progress.
        if (player.isSneaking()) {
            destroyDrugCrop(block, drug);
            giveOriginalDrugItem(player, drug, 1);
            return;
        }

        // An unripe crop or a lower cane segment stays untouched, because the event is already
        // cancelled; the player only gets a message.
        if (!isHarvestReady(block, drug, player)) {
            return;
        }

        boolean autoPlant = shouldAutoPlant(tool);
        int baseDrops = harvestDrugCrop(block, drug, autoPlant);
        // harvestDrugCrop always returns 1, so fortune alone sets the count, for example 1 to 3
        // items at fortune level 2.
        giveDrugItem(player, drug, calculateDropAmount(baseDrops, fortuneLevel));
        // Progress grows by one per harvested block, however many items fortune produced.
        harvestorManager.addHarvestProgress(player, tool, 1);
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onBlockPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        Block block = event.getBlockPlaced();
        GangHome home = findHome(block.getLocation());
        if (home == null) {
            return;
        }

        // Members and bypass holders may place any block; only outsiders are cancelled.
        if (hasIslandBypass(player) || isPlayerInHomeGang(player, home)) {
            return;
        }

        event.setCancelled(true);
        sendOutsiderPlaceMessage(player);
    }

    /**
     * Builds the configured harvest reward, or a plain stack of the planted block if the factory
     * returns null. The amount is set afterwards, so it overrides the size of either item.
     * Anything the inventory cannot hold drops at the player's feet.
     */
    private void giveDrugItem(Player player, DrugDefinition drug, int amount) {
        if (amount <= 0) return;

        ItemStack reward = DrugUtil.createHarvestRewardDrug(drug.id(), drug.configSection());
        if (reward == null) {
            reward = new ItemStack(drug.plantedMaterial(), amount);
        }
        reward.setAmount(Math.max(1, amount));

        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(reward);
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
    }

    /**
     * Same flow as giveDrugItem but with DrugUtil.createDrug; used when a crop is uprooted by
     * sneaking.
     */
    private void giveOriginalDrugItem(Player player, DrugDefinition drug, int amount) {
        if (amount <= 0) return;

        ItemStack reward = DrugUtil.createDrug(drug.id(), drug.configSection());
        if (reward == null) {
            reward = new ItemStack(drug.plantedMaterial(), amount);
        }
        reward.setAmount(Math.max(1, amount));

        Map<Integer, ItemStack> leftovers = player.getInventory().addItem(reward);
        if (!leftovers.isEmpty()) {
            leftovers.values().forEach(item -> player.getWorld().dropItemNaturally(player.getLocation(), item));
        }
    }

    /**
     * For sugar cane, only the top block of a column at least two tall counts, so the bottom
     * segment stays to regrow; in a 3-tall column only the third block qualifies. Other crops must
     * be at maximum age, and block data that is not Ageable is always ready.
     */
    private boolean isHarvestReady(Block block, DrugDefinition drug, Player player) {
        if (drug.plantedMaterial() == Material.SUGAR_CANE) {
            boolean isTopSegment = block.getRelative(BlockFace.UP).getType() != Material.SUGAR_CANE;
            boolean hasLowerSegment = block.getRelative(BlockFace.DOWN).getType() == Material.SUGAR_CANE;
            if (isTopSegment && hasLowerSegment) {
                return true;
            }
            player.sendMessage(MessageUtils.get(player, "gang.drug-cane-harvest-upper"));
            return false;
        }

        BlockData data = block.getBlockData();
        if (data instanceof Ageable ageable && ageable.getAge() < ageable.getMaximumAge()) {
            player.sendMessage(MessageUtils.get(player, "gang.drug-crop-not-ready"));
            return false;
        }
        return true;
    }

    /**
     * Cane loses only the broken top block. With auto-plant, an Ageable crop is reset to age 0 in
     * place; anything else becomes air. The false argument to setType/setBlockData skips physics
     * updates on neighbouring blocks.
     */
    private int harvestDrugCrop(Block block, DrugDefinition drug, boolean autoPlant) {
        if (drug.plantedMaterial() == Material.SUGAR_CANE) {
            block.setType(Material.AIR, false);
            return 1;
        }

        if (autoPlant) {
            BlockData data = block.getBlockData();
            if (data instanceof Ageable ageable) {
                ageable.setAge(0);
                block.setBlockData(ageable, false);
                return 1;
            }
        }

        block.setType(Material.AIR, false);
        return 1;
    }

    /**
     * Walks down to the lowest cane block, then clears upward, so breaking the middle of a 3-tall
     * column removes all 3 and returns 3. Physics is off, so upper segments are not broken into
     * vanilla drops.
     */
    private int destroyDrugCrop(Block block, DrugDefinition drug) {
        if (drug.plantedMaterial() == Material.SUGAR_CANE) {
            Block base = block;
            while (base.getRelative(BlockFace.DOWN).getType() == Material.SUGAR_CANE) {
                base = base.getRelative(BlockFace.DOWN);
            }

            int removed = 0;
            Block cursor = base;
            while (cursor.getType() == Material.SUGAR_CANE) {
                cursor.setType(Material.AIR, false);
                removed++;
                cursor = cursor.getRelative(BlockFace.UP);
            }
            return Math.max(1, removed);
        }

        block.setType(Material.AIR, false);
        return 1;
    }

    @EventHandler(ignoreCancelled = true)
    public void onBlockGrow(BlockGrowEvent event) {
        GangHome home = findHome(event.getBlock().getLocation());
        if (home == null) return;

        DrugDefinition drug = findDrugByBlockType(event.getNewState().getType());
        if (drug == null) return;

        // The drugs category Growth_Speed wins, then the shop-wide Growth_Speed, then 1.0; 1.0 or
        // less means vanilla growth only.
        double growthSpeed = plugin.getGangSettings().getDouble(
                "gang_shop.Categories.Drugs.Growth_Speed",
                plugin.getGangSettings().getDouble("gang_shop.Growth_Speed", 1.0)
        );
        if (growthSpeed <= 1.0) return;

        Block target = event.getBlock();
        // BlockGrowEvent fires before the new state is applied, so the bonus runs on a later tick
        // against the grown block.
        Bukkit.getScheduler().runTask(plugin, () -> applyBonusGrowth(target, growthSpeed));
    }

    /**
     * Only a main-hand right-click into air opens the menu; this handler does not skip events that
     * are already cancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        if (event.getAction() != Action.RIGHT_CLICK_AIR) return;
        if (event.getHand() != EquipmentSlot.HAND) return;

        ItemStack item = event.getPlayer().getInventory().getItemInMainHand();
        // Short-circuiting means tryTagAsHarvestor is called only for an untagged item, and its
        // result decides whether the menu opens.
        if (item == null || (!harvestorManager.isHarvestor(item)
                && !harvestorManager.tryTagAsHarvestor(item))) {
            return;
        }

        event.setCancelled(true);
        harvestorManager.openMenu(event.getPlayer());
    }

    @EventHandler
    public void onHarvestorMenuClick(InventoryClickEvent event) {
        // The menu is recognised by its GUIHolder id, not by its title.
        if (!(event.getInventory().getHolder() instanceof GUIHolder holder)) {
            return;
        }
        if (!DrugHarvestorManager.MENU_ID.equals(holder.getId())) {
            return;
        }

        // Every click is cancelled, including clicks in the player's own inventory, so no item can
        // move in or out of the menu.
        event.setCancelled(true);
        // Raw slots at or past the top inventory's size belong to the player's inventory; with a
        // 27-slot menu, raw slot 30 is ignored.
        if (event.getRawSlot() >= event.getView().getTopInventory().getSize()) {
            return;
        }
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        harvestorManager.handleMenuClick(player, event.getCurrentItem(), event.getClick());
    }

    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // State sync is deferred to a scheduled task instead of running inside the join event.
        Bukkit.getScheduler().runTask(plugin, () -> harvestorManager.syncPlayerState(player));
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Saved synchronously while the quitting Player object is still at hand.
        harvestorManager.savePlayerState(event.getPlayer());
    }

    /**
     * Cooldown example: a denial at t=0 stores 5000; a break at t=3000 is silent; the next one at
     * t≥5000 messages again and pushes the limit forward.
     */
    private void sendOutsiderBreakMessage(Player player) {
        long now = System.currentTimeMillis();
        long nextAllowed = outsiderMessageCooldown.getOrDefault(player.getUniqueId(), 0L);
        if (now < nextAllowed) {
            return;
        }
        outsiderMessageCooldown.put(player.getUniqueId(), now + OUTSIDER_MESSAGE_COOLDOWN_MS);
        player.sendMessage(MessageUtils.get(player, "gang.block-break-denied"));
    }

    /**
     * Uses the same cooldown entry as break denials; only the message key and the extra text
     * argument differ.
     */
    private void sendOutsiderPlaceMessage(Player player) {
        long now = System.currentTimeMillis();
        long nextAllowed = outsiderMessageCooldown.getOrDefault(player.getUniqueId(), 0L);
        if (now < nextAllowed) {
            return;
        }
        outsiderMessageCooldown.put(player.getUniqueId(), now + OUTSIDER_MESSAGE_COOLDOWN_MS);
        player.sendMessage(MessageUtils.get(player, "gang.block-place-denied", "&cYou can't place blocks here."));
    }

    private boolean hasIslandBypass(Player player) {
        return player.isOp() || player.hasPermission(ISLAND_BLOCK_BYPASS_PERMISSION);
    }

    /**
     * Growth speed minus one gives extra stages: the whole part is certain and the fraction is a
     * chance. Speed 2.5 gives bonusRate 1.5, so 1 extra stage plus a 50% chance of a second.
     * Ageable crops are capped at maximum age and written only when the age changes. Cane gains up
     * to bonus new segments on top, stopping at the first non-air block above.
     */
    private void applyBonusGrowth(Block block, double growthSpeed) {
        double bonusRate = Math.max(0.0, growthSpeed - 1.0);
        if (bonusRate <= 0.0) return;

        int guaranteed = (int) Math.floor(bonusRate);
        double fractional = bonusRate - guaranteed;
        int bonus = guaranteed + (Math.random() < fractional ? 1 : 0);
        if (bonus <= 0) return;

        BlockData blockData = block.getBlockData();
        if (blockData instanceof Ageable ageable) {
            int newAge = Math.min(ageable.getMaximumAge(), ageable.getAge() + bonus);
            if (newAge != ageable.getAge()) {
                ageable.setAge(newAge);
                block.setBlockData(ageable, false);
            }
            return;
        }

        if (block.getType() == Material.SUGAR_CANE) {
            for (int i = 0; i < bonus; i++) {
                Block top = findTopCane(block);
                Block above = top.getRelative(BlockFace.UP);
                if (above.getType() != Material.AIR) break;
                above.setType(Material.SUGAR_CANE, false);
            }
        }
    }

    /**
     * Climbs while the block above is cane; returns the given block itself when nothing cane sits
     * above it.
     */
    private Block findTopCane(Block block) {
        Block top = block;
        while (top.getRelative(BlockFace.UP).getType() == Material.SUGAR_CANE) {
            top = top.getRelative(BlockFace.UP);
        }
        return top;
    }

    /**
     * A player with no gang, or whose gang key is null, counts as an outsider; keys match the
     * home's gang id case-insensitively.
     */
    private boolean isPlayerInHomeGang(Player player, GangHome home) {
        Gang playerGang = gangManager.getPlayerGang(player.getUniqueId());
        if (playerGang == null) {
            return false;
        }
        String playerGangKey = gangManager.getGangKey(playerGang);
        return playerGangKey != null && playerGangKey.equalsIgnoreCase(home.getGangId());
    }

    /**
     * Returns the first home, in getAllHomes order, whose region contains the location, or null
     * when there is no home manager or no location.
     */
    private GangHome findHome(Location location) {
        GangHomeManager homeManager = plugin.getGangHomeManager();
        if (homeManager == null || location == null) {
            return null;
        }
        for (GangHome home : homeManager.getAllHomes()) {
            if (homeManager.isInsideRegion(location, home)) {
                return home;
            }
        }
        return null;
    }

    private DrugDefinition findDrugByBrokenBlock(Block block) {
        DrugDefinition definition = findDrugByBlockType(block.getType());
        if (definition == null) {
            return null;
        }
        return definition;
    }

    /**
     * Re-reads the drugs config on every call and returns the first entry, in key order, whose
     * Item resolves to the given block type; the id is the lowercased key. Non-section keys and
     * unknown materials are skipped.
     */
    private DrugDefinition findDrugByBlockType(Material blockType) {
        ConfigurationSection items = plugin.getGangSettings().getConfigurationSection("gang_shop.Categories.Drugs.Items");
        if (items == null) {
            return null;
        }
        for (String key : items.getKeys(false)) {
            ConfigurationSection sec = items.getConfigurationSection(key);
            if (sec == null) {
                continue;
            }
            Material planted = plantedMaterial(sec.getString("Item", "AIR"));
            if (planted == null) {
                continue;
            }
            if (blockType == planted) {
                return new DrugDefinition(key.toLowerCase(Locale.ROOT), planted, sec);
            }
        }
        return null;
    }

    /**
     * Maps a configured item to the block it grows as, so WHEAT_SEEDS gives WHEAT and CARROT gives
     * CARROTS; other materials such as SUGAR_CANE pass through unchanged. An unmatched name gives
     * null.
     */
    private Material plantedMaterial(String configuredItem) {
        Material item = Material.matchMaterial(configuredItem);
        if (item == null) {
            return null;
        }
        return switch (item) {
            case WHEAT_SEEDS -> Material.WHEAT;
            case BEETROOT_SEEDS -> Material.BEETROOTS;
            case CARROT, CARROTS -> Material.CARROTS;
            case POTATO, POTATOES -> Material.POTATOES;
            case NETHER_WART -> Material.NETHER_WART;
            case COCOA_BEANS -> Material.COCOA;
            default -> item;
        };
    }

    /**
     * id is the lowercased config key, plantedMaterial the block matched in the world, and
     * configSection is passed to DrugUtil to build items.
     */
    private record DrugDefinition(String id, Material plantedMaterial, ConfigurationSection configSection) {}

    private int getHarvestFortuneLevel(ItemStack tool) {
        // Negative levels from the manager are clamped to 0.
        return Math.max(0, harvestorManager.getConfiguredEnchantLevel(tool, "Harvest Fortune"));
    }

    /**
     * Replant chance is level divided by the configured maximum, capped at 1; level 2 of max 5
     * gives 40%. The maximum is floored at 1 to avoid dividing by zero.
     */
    private boolean shouldAutoPlant(ItemStack tool) {
        int autoPlantLevel = Math.max(0, harvestorManager.getConfiguredEnchantLevel(tool, "Harvest Auto-Plant"));
        if (autoPlantLevel <= 0) {
            return false;
        }

        int maxConfigured = harvestorManager.getConfiguredEnchantMaxLevel("Harvest Auto-Plant", autoPlantLevel);
        double chance = Math.min(1.0, (double) autoPlantLevel / Math.max(1, maxConfigured));
        return Math.random() < chance;
    }

    /**
     * Each crop yields 1 plus max(0, nextInt(fortune+2) - 1). At fortune 2, nextInt(4) gives 0 to
     * 3, shifted to -1 to 2 and clamped, so 1, 1, 2 or 3 items, each 25% likely. With no fortune
     * the result is exactly one per crop.
     */
    private int calculateDropAmount(int baseAmount, int fortuneLevel) {
        int cropsHarvested = Math.max(1, baseAmount);
        int totalDrops = 0;
        for (int i = 0; i < cropsHarvested; i++) {
            int bonus = 0;
            if (fortuneLevel > 0) {
                bonus = ThreadLocalRandom.current().nextInt(fortuneLevel + 2) - 1;
                bonus = Math.max(0, bonus);
            }
            totalDrops += 1 + bonus;
        }
        return Math.max(1, totalDrops);
    }
}
