/*
 * Applies a player's pickaxe enchant effects each time they mine a block in a mine. Enchant levels
 * come from the data config and maximum levels from the main config. handleEnchantments rolls
 * every enchant in a fixed order: area enchants clear blocks inside the mine's bounding box
 * through AutoPickup and add to the extra-block count it returns, while reward enchants pay
 * tokens, money, or gifts to other players. Earnings collect in per-player maps that two repeating
 * scheduler tasks report to players and then clear. Held-item and join events separately turn
 * flight on or off for players holding the given pickaxe who have a fly level.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.pouches.Pouch;
import me.welvozo.trustPrisonCore.pouches.PouchManager;
import me.welvozo.trustPrisonCore.utils.AutoPickup;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.persistence.PersistentDataType;

public class CustomEnchants implements Listener {

    private final TrustPrisonCore plugin;
    private final PouchManager pouchManager;
    private final Random random = new Random();
    /**
     * Players whose flight this class switched on; updateFlight only revokes flight for these, so
     * flight granted some other way is left alone.
     */
    private final Set<UUID> pluginFlyUsers = new HashSet<>();

    /**
     * Per-player totals since the last summary run, cleared by the summary task. This map is also
     * handed to TokenFinderUtils.trackExtraBlocksBroken after every area break.
     */
    private final Map<UUID, Integer> tokenSummaryMap = new HashMap<>();
    private final Map<UUID, Integer> tokenatorSummaryMap = new HashMap<>();
    private final Map<UUID, Double> salarySummaryMap = new HashMap<>();

    /**
     * Donor UUID to the names of players who received Charity tokens; names are appended on every
     * proc, so they can repeat. The charity task only checks whether the list is non-empty.
     */
    private final Map<UUID, List<String>> charityBlessingsMap = new HashMap<>();

    /**
     * Each construction schedules its own pair of repeating tasks, which run for as long as the
     * plugin's scheduler keeps them.
     */
    public CustomEnchants(TrustPrisonCore plugin) {
        this.plugin = plugin;
        this.pouchManager = plugin.getPouchManager();
        startTokenSummaryTask();
        startCharityTask();
    }


    /**
     * Does nothing unless the global pouch-drops flag is true (default false). Pouches roll in the
     * map's iteration order with an integer percent chance, and the first success gives the pouch
     * and stops, so at most one pouch drops per call. For example, a chance of 30 passes when
     * nextInt(100) returns 0 to 29, which is 30%. A chance of 100 or more always passes, so later
     * pouches never roll.
     */
    private void maybeDropPouch(Player player) {
        if (!plugin.getMinesConfig().getBoolean("mines.Global.pouch-drops-enabled", false)) {
            return;
        }
        Random rand = new Random();

        List<Pouch> pouches = new ArrayList<>(pouchManager.getAllPouches().values());
        for (Pouch pouch : pouches) {
            if (pouch.getChance() <= 0) continue;
            if (rand.nextInt(100) < pouch.getChance()) {
                pouchManager.givePouchItem(player, pouch);
                player.sendMessage(MessageUtils.colorize("&aYou found a " + pouch.getTitle() + " &apouch!"));
                break;
            }
        }
    }

    /**
     * Quadratic curve, so low levels get a much smaller share of maxChance. For example, level 5
     * of 25 with maxChance 0.30 gives ratio 0.2, squared 0.04, so the chance is 0.012 (1.2%). At
     * max level it returns maxChance exactly, and a level above max returns more. A non-positive
     * level or max returns 0.
     */
    private double scaleChance(int level, int maxLevel, double maxChance) {
        if (level <= 0 || maxLevel <= 0) return 0;
        double ratio = (double) level / maxLevel;
        double curve = Math.pow(ratio, 2.0);
        return curve * maxChance;
    }

    /**
     * Returns how many extra blocks the area enchants removed, not counting the mined block
     * itself. It returns 0 for non-survival players, items without the pickaxe-given key, and
     * blocks outside any mine. Each enchant rolls independently, so several can fire on one block;
     * later ones meet air left by earlier ones, and canBreak skips that air.
     */
    public int handleEnchantments(Player player, ItemStack item, Block block) {
        if (player.getGameMode() != GameMode.SURVIVAL) return 0;
        if (item == null || !item.hasItemMeta() ||
                !item.getItemMeta().getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE)) return 0;

        UUID uuid = player.getUniqueId();
        String mineName = plugin.getMineUtils().getMineName(block.getLocation());
        if (mineName == null) return 0;

        // Used as the two corners for isWithin; Dragon Burst also loops from bounds[0] to
        // bounds[1] on X and Z, so it only covers blocks when bounds[0] holds the lower
        // coordinates.
        Location[] bounds = plugin.getMineUtils().getBoundingBox(mineName);
        int extraBroken = 0;

        // --- Jackhammer ---
        int jackLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_jackhammer", 0);
        int jackMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Jackhammer.Max_Level", 25);
        if (jackLevel > 0) {
            double chance = scaleChance(jackLevel, jackMax, 0.05);
            // Jackhammer clears a flat 21 by 21 square centred on the mined block, on its Y layer
            // only, with at most a 5% chance at max level.
            if (random.nextDouble() <= chance) {
                int broken = 0;
                for (int dx = -10; dx <= 10; dx++) {
                    for (int dz = -10; dz <= 10; dz++) {
                        Block b = block.getWorld().getBlockAt(block.getX() + dx, block.getY(), block.getZ() + dz);
                        if (plugin.getMineUtils().isWithin(b.getLocation(), bounds[0], bounds[1]) && canBreak(b)) {
                            AutoPickup.getInstance().handleExplosionDrop(player, b);
                            b.setType(Material.AIR);
                            broken++;
                        }
                    }
                }
                if (broken > 0) {
                    TokenFinderUtils.trackExtraBlocksBroken(player, broken, plugin.getTokenManager(), tokenSummaryMap);
                    block.getWorld().playSound(block.getLocation(), Sound.BLOCK_ANVIL_LAND, 1.5f, 1.2f);
                    maybeDropPouch(player);
                    extraBroken += broken;
                }
            }
        }

        // --- Explosive ---
        int explLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_explosive", 0);
        int explMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Explosive.Max_Level", 25);
        // This counter goes up on every handled block whatever the Explosive level is, and resets
        // only when an explosion fires. An explosion needs at least 5 blocks since the last one.
        // The increment stays in memory; the file is saved only when an explosion fires.
        String path = "players." + uuid + ".temp.explosive_mined";
        int since = plugin.getDataConfig().getInt(path, 0) + 1;
        plugin.getDataConfig().set(path, since);

        if (explLevel > 0 && since >= 5) {
            double chance = scaleChance(explLevel, explMax, 0.30);
            if (random.nextDouble() <= chance) {
                plugin.getDataConfig().set(path, 0);
                plugin.saveDataFile();
                // Radius grows one step per third of max, with max(1, ...) avoiding division by
                // zero when max is below 3. For example, with max 25 the step is 8: level 10 gives
                // 1 + 1 = 2, level 25 gives 1 + 3 = 4, and the cap is 5.
                int radius = Math.min(1 + (explLevel / Math.max(1, explMax / 3)), 5);
                int broken = 0;
                for (int dx = -radius; dx <= radius; dx++) {
                    // Only the mined layer and one layer above and below are hit, so the blast is
                    // a 3-block-thick box.
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            Block b = block.getRelative(dx, dy, dz);
                            if (plugin.getMineUtils().isWithin(b.getLocation(), bounds[0], bounds[1]) && canBreak(b)) {
                                AutoPickup.getInstance().handleExplosionDrop(player, b);
                                b.setType(Material.AIR);
                                b.getWorld().spawnParticle(Particle.EXPLOSION, b.getLocation().add(0.5, 0.5, 0.5), 3, 0.2, 0.2, 0.2, 0.01);
                                broken++;
                            }
                        }
                    }
                }
                if (broken > 0) {
                    TokenFinderUtils.trackExtraBlocksBroken(player, broken, plugin.getTokenManager(), tokenSummaryMap);
                    block.getWorld().playSound(block.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1.5f, 1.0f);
                    maybeDropPouch(player);
                    extraBroken += broken;
                }
            }
        }

        // --- Dragon Burst ---
        int dragonBurstLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_dragonburst", 0);
        int dragonMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_DragonBurst.Max_Level", 25);
        if (dragonBurstLevel > 0) {
            double chance = scaleChance(dragonBurstLevel, dragonMax, 0.25);
            if (random.nextDouble() <= chance) {
                int broken = 0;
                // Clears the mine's full X-Z span on the mined block's layer and the three layers
                // below it; layers under the mine are dropped by isWithin.
                for (int yOffset = 0; yOffset < 4; yOffset++) {
                    int y = block.getY() - yOffset;
                    for (int x = bounds[0].getBlockX(); x <= bounds[1].getBlockX(); x++) {
                        for (int z = bounds[0].getBlockZ(); z <= bounds[1].getBlockZ(); z++) {
                            Block b = block.getWorld().getBlockAt(x, y, z);
                            if (plugin.getMineUtils().isWithin(b.getLocation(), bounds[0], bounds[1]) && canBreak(b)) {
                                AutoPickup.getInstance().handleExplosionDrop(player, b);
                                b.setType(Material.AIR);
                                broken++;
                            }
                        }
                    }
                }
                if (broken > 0) {
                    TokenFinderUtils.trackExtraBlocksBroken(player, broken, plugin.getTokenManager(), tokenSummaryMap);
                    block.getWorld().playSound(block.getLocation(), Sound.ENTITY_ENDER_DRAGON_GROWL, 2.0f, 0.5f);
                    maybeDropPouch(player);
                    extraBroken += broken;
                }
            }
        }

        // --- Nuke ---
        int nukeLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_nuke", 0);
        int nukeMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Nuke.Max_Level", 25);
        if (nukeLevel > 0) {
            double chance = scaleChance(nukeLevel, nukeMax, 0.20);
            if (random.nextDouble() <= chance) {
                // Radius runs from 5 up to 20 at max level. For example, level 10 of 25 gives 0.4
                // * 15 = 6, so the radius is 11. The loop visits a (2r+1)^3 cube, at most 41^3 =
                // 68921 positions, and keeps the sphere through distanceSquared.
                int radius = 5 + (int) ((nukeLevel / (double) nukeMax) * 15);
                int broken = 0;
                Location origin = block.getLocation();

                for (int x = -radius; x <= radius; x++) {
                    for (int y = -radius; y <= radius; y++) {
                        for (int z = -radius; z <= radius; z++) {
                            Location targetLoc = origin.clone().add(x, y, z);
                            if (targetLoc.distanceSquared(origin) > radius * radius) continue;
                            if (!plugin.getMineUtils().isWithin(targetLoc, bounds[0], bounds[1])) continue;
                            Block b = targetLoc.getBlock();
                            if (canBreak(b)) {
                                AutoPickup.getInstance().handleExplosionDrop(player, b);
                                b.setType(Material.AIR);
                                broken++;
                            }
                        }
                    }
                }

                if (broken > 0) {
                    TokenFinderUtils.trackExtraBlocksBroken(player, broken, plugin.getTokenManager(), tokenSummaryMap);
                    origin.getWorld().playSound(origin, Sound.ENTITY_GENERIC_EXPLODE, 2.0f, 0.8f);
                    maybeDropPouch(player);
                    extraBroken += broken;
                }
            }
        }

        // --- SkyBreaker ---
        int skybreakerLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_skybreaker", 0);
        int skyMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_SkyBreaker.Max_Level", 25);
        if (skybreakerLevel > 0) {
            double chance = scaleChance(skybreakerLevel, skyMax, 0.15);
            if (random.nextDouble() <= chance) {
                Location strikeLoc = block.getLocation().clone();
                // strikeLightningEffect only shows the bolt; the block removal below does the
                // actual work.
                block.getWorld().strikeLightningEffect(strikeLoc);
                // Same stepping as Explosive but starting at 2 and capped at 7. For example, level
                // 25 of 25 gives 2 + 25 / 8 = 5.
                int radius = Math.min(2 + (skybreakerLevel / Math.max(1, skyMax / 3)), 7);
                int broken = 0;
                for (int dx = -radius; dx <= radius; dx++) {
                    for (int dy = -radius; dy <= radius; dy++) {
                        for (int dz = -radius; dz <= radius; dz++) {
                            Location target = strikeLoc.clone().add(dx, dy, dz);
                            if (target.distanceSquared(strikeLoc) > radius * radius) continue;
                            if (!plugin.getMineUtils().isWithin(target, bounds[0], bounds[1])) continue;
                            Block b = target.getBlock();
                            if (canBreak(b)) {
                                AutoPickup.getInstance().handleExplosionDrop(player, b);
                                b.setType(Material.AIR);
                                b.getWorld().spawnParticle(Particle.CRIT, b.getLocation().add(0.5, 0.5, 0.5), 5, 0.3, 0.3, 0.3, 0.01);
                                broken++;
                            }
                        }
                    }
                }
                if (broken > 0) {
                    TokenFinderUtils.trackExtraBlocksBroken(player, broken, plugin.getTokenManager(), tokenSummaryMap);
                    strikeLoc.getWorld().playSound(strikeLoc, Sound.ENTITY_LIGHTNING_BOLT_THUNDER, 2.0f, 0.7f);
                    strikeLoc.getWorld().spawnParticle(Particle.EXPLOSION, strikeLoc, 15, 1.0, 1.0, 1.0, 0.1);
                    maybeDropPouch(player);
                    extraBroken += broken;
                }
            }
        }

        // --- Token Finder ---
        int tokenFinderLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_tokenfinder", 0);
        int tokenFinderMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_TokenFinder.Max_Level", 25);
        if (tokenFinderLevel > 0) {
            double chance = scaleChance(tokenFinderLevel, tokenFinderMax, 0.30);
            if (random.nextDouble() <= chance) {
                // Pays 3 * level plus a uniform bonus from 0 to 2 * level. For example, level 10
                // gives 30 to 50 tokens; extraBroken is not touched.
                int baseReward = 3 * tokenFinderLevel;
                int bonus = random.nextInt(tokenFinderLevel * 2 + 1);
                int tokens = baseReward + bonus;
                plugin.getTokenManager().addTokens(player, tokens);
                int current = tokenSummaryMap.getOrDefault(uuid, 0);
                tokenSummaryMap.put(uuid, current + tokens);
            }
        }

        // --- Tokenator ---
        int tokenatorLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_tokenator", 0);
        int tokenatorMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Tokenator.Max_Level", 25);
        if (tokenatorLevel > 0) {
            double chance = scaleChance(tokenatorLevel, tokenatorMax, 0.35);
            if (random.nextDouble() <= chance) {
                // Pays 2 * level plus 0 to 3 * level, so level 10 gives 20 to 50 tokens, tallied
                // separately for the summary's {tokenator} value.
                int baseReward = 2 * tokenatorLevel;
                int bonus = random.nextInt(tokenatorLevel * 3 + 1);
                int tokens = baseReward + bonus;
                plugin.getTokenManager().addTokens(player, tokens);
                int current = tokenatorSummaryMap.getOrDefault(uuid, 0);
                tokenatorSummaryMap.put(uuid, current + tokens);
            }
        }

        // --- Salary ---
        int salaryLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_salary", 0);
        int salaryMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Salary.Max_Level", 25);
        if (salaryLevel > 0) {
            double chance = scaleChance(salaryLevel, salaryMax, 0.20);
            if (random.nextDouble() <= chance) {
                // Pays 5 * level plus a random amount in [0, 10 * level). For example, level 10
                // deposits from 50 up to just under 150.
                double basePay = 5.0 * salaryLevel;
                double bonus = random.nextDouble() * (salaryLevel * 10.0);
                double money = basePay + bonus;
                VaultHook.deposit(player, money);
                double current = salarySummaryMap.getOrDefault(uuid, 0.0);
                salarySummaryMap.put(uuid, current + money);
            }
        }

        // --- Charity ---
        int charityLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_charity", 0);
        int charityMax = plugin.getConfig().getInt("Pickaxe_Enchants.Enchant_Charity.Max_Level", 25);
        if (charityLevel > 0) {
            double chance = scaleChance(charityLevel, charityMax, 0.10);
            if (random.nextDouble() <= chance) {
                // Every other online player receives the same amount and the miner gets nothing.
                // With no one else online, the roll has no effect.
                int baseReward = 3 * charityLevel;
                int bonus = random.nextInt(charityLevel * 2 + 1);
                int tokens = baseReward + bonus;
                for (Player other : Bukkit.getOnlinePlayers()) {
                    if (other.equals(player)) continue;
                    plugin.getTokenManager().addTokens(other, tokens);
                    charityBlessingsMap.computeIfAbsent(uuid, k -> new ArrayList<>()).add(other.getName());
                }
            }
        }

        return extraBroken;
    }

    /**
     * The interval is read once here in seconds and turned into ticks, so the default of 30
     * seconds becomes 600 ticks; later config changes do not reschedule it.
     */
    private void startTokenSummaryTask() {
        int intervalSeconds = plugin.getConfig().getInt("mining_Summary.Interval", 30);
        long intervalTicks = intervalSeconds * 20L;

        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // Include players who only earned tokenator tokens or salary
            Set<UUID> summaryPlayers = new HashSet<>(tokenSummaryMap.keySet());
            summaryPlayers.addAll(tokenatorSummaryMap.keySet());
            summaryPlayers.addAll(salarySummaryMap.keySet());
            for (UUID uuid : summaryPlayers) {
                Player p = Bukkit.getPlayer(uuid);
                if (p == null || !p.isOnline()) continue;

                int tokenFinder = tokenSummaryMap.getOrDefault(uuid, 0);
                int tokenator = tokenatorSummaryMap.getOrDefault(uuid, 0);
                int total = tokenFinder + tokenator;
                double salary = salarySummaryMap.getOrDefault(uuid, 0.0);

                // Players with nothing earned this period get no message.
                if (total <= 0 && salary <= 0.0) continue;

                // Message lines are re-read on every run; an empty list sends nothing, but the
                // maps are still cleared below.
                List<String> summaryLines = plugin.getConfig().getStringList("mining_Summary.Message");
                if (summaryLines.isEmpty()) continue;

                for (String line : summaryLines) {
                    line = line.replace("{tokenfinder}", String.valueOf(tokenFinder));
                    line = line.replace("{tokenator}", String.valueOf(tokenator));
                    line = line.replace("{total}", String.valueOf(total));
                    // Money is shown with two decimals, so 123.456 becomes 123.46, using the
                    // default locale's number format.
                    line = line.replace("{money}", String.format("%.2f", salary));
                    p.sendMessage(MessageUtils.colorize(line));
                }
            }
            // Clearing after each run also drops the totals of players who were offline, so those
            // totals are never reported.
            tokenSummaryMap.clear();
            tokenatorSummaryMap.clear();
            salarySummaryMap.clear();
        }, intervalTicks, intervalTicks);
    }

    /**
     * Every 400 ticks (20 seconds) it sends the Charity_Self list to each online donor with
     * recorded gifts. The recipient names are not passed as placeholders. It iterates a copy of
     * the keys, then clears the map.
     */
    private void startCharityTask() {
        Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            for (UUID donorId : new HashSet<>(charityBlessingsMap.keySet())) {
                Player donor = Bukkit.getPlayer(donorId);
                if (donor != null && donor.isOnline()) {
                    List<String> blessings = charityBlessingsMap.getOrDefault(donorId, new ArrayList<>());
                    if (!blessings.isEmpty()) {
                        MessageUtils.sendFormattedList(donor, "pickaxe_Lore.Charity_Self", Map.of());
                    }
                }
            }
            charityBlessingsMap.clear();
        }, 400L, 400L);
    }

    @EventHandler
    public void onItemSwitch(PlayerItemHeldEvent e) {
        // Delayed one tick because PlayerItemHeldEvent fires before the main-hand slot changes, so
        // reading the hand immediately would see the old item.
        Bukkit.getScheduler().runTaskLater(plugin, () -> updateFlight(e.getPlayer()), 1L);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // Waits 20 ticks after join before checking the held pickaxe.
        Bukkit.getScheduler().runTaskLater(plugin, () -> updateFlight(e.getPlayer()), 20L);
    }

    /**
     * Non-survival players return early with no change to flight or pluginFlyUsers. Flight needs a
     * diamond pickaxe with the given key and a fly level above 0; otherwise flight is only removed
     * if this class granted it. Flying is stopped before flight is disallowed.
     */
    private void updateFlight(Player player) {
        UUID uuid = player.getUniqueId();
        if (player.getGameMode() != GameMode.SURVIVAL) return;

        ItemStack held = player.getInventory().getItemInMainHand();
        int flyLevel = plugin.getDataConfig().getInt("players." + uuid + ".enchant_levels.enchant_fly", 0);

        boolean isCustomPickaxe = held != null && held.getType() == Material.DIAMOND_PICKAXE &&
                held.hasItemMeta() &&
                held.getItemMeta().getPersistentDataContainer().has(plugin.getPickaxeGivenKey(), PersistentDataType.BYTE);

        if (isCustomPickaxe && flyLevel > 0) {
            player.setAllowFlight(true);
            pluginFlyUsers.add(uuid);
        } else if (pluginFlyUsers.contains(uuid)) {
            player.setFlying(false);
            player.setAllowFlight(false);
            pluginFlyUsers.remove(uuid);
        }
    }

    /**
     * Rejects null, air, bedrock and barrier. The air check also keeps blocks already cleared
     * earlier in the same handleEnchantments call from being counted twice.
     */
    private boolean canBreak(Block b) {
        if (b == null) return false;
        Material type = b.getType();
        return type != Material.AIR && type != Material.BEDROCK && type != Material.BARRIER;
    }
}
