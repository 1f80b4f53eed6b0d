/*
 * Refills mine cuboids with random blocks drawn in proportion to configured weights. A refill can
 * start from a command, from a repeating timer per mine, or from a block-break threshold. Timers
 * are set up once in the constructor from mines.yml, block totals there and on each break. Each
 * mine's break counter grows with every break inside it and each reset clears it. Maps are keyed by
 * lowercased mine name. Every reset re-reads mines.yml, moves players inside the mine to its
 * MineTeleport point or else above it onto cleared air, fills the cuboid, and then reloads the
 * plugin's mines configuration, MineUtils and the shop.
 */
package me.welvozo.trustPrisonCore.mines;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.util.Vector;

public class MinesReset implements CommandExecutor, Listener {

    private final TrustPrisonCore plugin;
    private final File minesFile;
    private final FileConfiguration pluginConfig;
    /**
     * Breaks counted since the last reset, by lowercased mine name. resetMine puts the count back
     * to 0.
     */
    private final Map<String, Integer> brokenBlockCount = new HashMap<>();
    /**
     * Cuboid volume per lowercased mine name. It is filled only by precalcTotalBlocks, which the
     * constructor and onBlockBreak call.
     */
    private final Map<String, Integer> totalBlocks = new HashMap<>();
    /**
     * Repeating reset tasks by lowercased mine name, so cancelTimer can stop them whatever case
     * the caller uses.
     */
    private final Map<String, BukkitTask> timers = new HashMap<>();

    public MinesReset(TrustPrisonCore plugin, File dataFolder) {
        this.plugin = plugin;
        this.minesFile = new File(dataFolder, "mines.yml");
        this.pluginConfig = plugin.getConfig();
        // The instance registers itself for block-break events, so it must be built only once or
        // breaks would be counted twice.
        Bukkit.getPluginManager().registerEvents(this, plugin);

        FileConfiguration config = YamlConfiguration.loadConfiguration(minesFile);
        if (config.contains("mines")) {
            for (String mineName : config.getConfigurationSection("mines").getKeys(false)) {
                // Every key under "mines" is visited, including Global. Each helper skips keys
                // that lack the settings it needs.
                scheduleTimerIfConfigured(mineName, config);
                precalcTotalBlocks(mineName, config);
            }
        }
    }

    private void scheduleTimerIfConfigured(String mineName, FileConfiguration config) {
        String timerPath = "mines." + mineName + ".MineSettings.Time_Reset";
        if (config.contains(timerPath)) {
            // Values of zero or less schedule nothing, and a missing value is skipped by the
            // contains check.
            int seconds = config.getInt(timerPath);
            if (seconds > 0) {
                // The task re-reads the file on every run, so a mine deleted on disk stops its own
                // timer at the next run instead of resetting.
                BukkitTask task = new BukkitRunnable() {
                    @Override
                    public void run() {
                        FileConfiguration latest = YamlConfiguration.loadConfiguration(minesFile);
                        if (!latest.contains("mines." + mineName)) {
                            cancelTimer(mineName);
                            return;
                        }
                        World world = Bukkit.getWorld(latest.getString("mines." + mineName + ".world"));
                        if (world != null) {
                            resetMine(mineName, world);
                        }
                    }
                }.runTaskTimer(plugin, seconds * 20L, seconds * 20L);
                timers.put(mineName.toLowerCase(), task);
            }
        }
    }

    private void precalcTotalBlocks(String mineName, FileConfiguration config) {
        String basePath = "mines." + mineName;
        if (config.contains(basePath + ".pos1") && config.contains(basePath + ".pos2")) {
            Vector pos1 = new Vector(config.getInt(basePath + ".pos1.x"), config.getInt(basePath + ".pos1.y"), config.getInt(basePath + ".pos1.z"));
            Vector pos2 = new Vector(config.getInt(basePath + ".pos2.x"), config.getInt(basePath + ".pos2.y"), config.getInt(basePath + ".pos2.z"));
            // Counts blocks inclusively on each axis. For example, corners (0,10,0) and (4,13,4)
            // give 5 × 4 × 5 = 100 blocks.
            int total = (Math.abs(pos1.getBlockX() - pos2.getBlockX()) + 1)
                    * (Math.abs(pos1.getBlockY() - pos2.getBlockY()) + 1)
                    * (Math.abs(pos1.getBlockZ() - pos2.getBlockZ()) + 1);
            totalBlocks.put(mineName.toLowerCase(), total);
        }
    }

    public void cancelTimer(String mineName) {
        String key = mineName.toLowerCase();
        // A name with no timer, or an already cancelled one, does nothing, which lets deletes and
        // timer runs call this freely.
        if (timers.containsKey(key)) {
            timers.get(key).cancel();
            timers.remove(key);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        Player player = (sender instanceof Player) ? (Player) sender : null;

        if (args.length < 2 || !args[0].equalsIgnoreCase("reset")) {
            sender.sendMessage(MessageUtils.get(player, "mines-reset.usage"));
            return true;
        }

        // Lowercased to match the keys that MinesCreate writes.
        String name = args[1].toLowerCase();
        List<World> worldsToReset = new ArrayList<>();

        // Players reset only in their own world. The console resets in every world listed under
        // reset-worlds, and unloaded names there are skipped. Only the mine's own world is filled.
        if (player != null) {
            if (!player.hasPermission("trustprison.mines.use")) {
                player.sendMessage(MessageUtils.get(player, "mines-reset.no-permission"));
                return true;
            }
            worldsToReset.add(player.getWorld());
        } else {
            List<String> worldNames = pluginConfig.getStringList("reset-worlds");
            if (worldNames.isEmpty()) {
                sender.sendMessage(MessageUtils.get(null, "mines-reset.no-reset-worlds"));
                return true;
            }
            for (String worldName : worldNames) {
                World world = Bukkit.getWorld(worldName);
                if (world != null) worldsToReset.add(world);
            }
        }

        // Succeeds if any one world's reset succeeds. With no valid worlds the loop never runs,
        // and the sender gets the fail message.
        boolean success = false;
        for (World world : worldsToReset) {
            if (resetMine(name, world)) success = true;
        }

        if (success) {
            sender.sendMessage(MessageUtils.get(player, "mines-reset.reset-success").replace("{name}", name));
        } else {
            sender.sendMessage(MessageUtils.get(player, "mines-reset.reset-fail").replace("{name}", name));
        }

        return true;
    }

    public boolean resetMine(String name, World world) {
        FileConfiguration config = YamlConfiguration.loadConfiguration(minesFile);
        String basePath = "mines." + name;

        // A vanished mine also loses its timer, so later scheduled runs stop too.
        if (!config.contains(basePath)) {
            cancelTimer(name);
            return false;
        }
        // Only the mine's own world is filled; the same coordinates in another world stay as they are.
        if (!world.getName().equals(config.getString(basePath + ".world"))) return false;

        Vector pos1 = new Vector(config.getInt(basePath + ".pos1.x"), config.getInt(basePath + ".pos1.y"), config.getInt(basePath + ".pos1.z"));
        Vector pos2 = new Vector(config.getInt(basePath + ".pos2.x"), config.getInt(basePath + ".pos2.y"), config.getInt(basePath + ".pos2.z"));

        Map<Material, Integer> blockChances = new LinkedHashMap<>();
        // Without a blocks section nothing is moved or filled, and false is returned.
        if (!config.contains(basePath + ".blocks")) return false;
        for (String key : config.getConfigurationSection(basePath + ".blocks").getKeys(false)) {
            // Block keys are matched as material names, ignoring case. Names that do not match a
            // material are skipped.
            Material mat = Material.matchMaterial(key.toUpperCase());
            if (mat != null) {
                // The numbers act as weights and need not add up to 100. Each counts relative to
                // the total of all weights.
                blockChances.put(mat, config.getInt(basePath + ".blocks." + key));
            }
        }
        if (blockChances.isEmpty()) return false;

        int minX = Math.min(pos1.getBlockX(), pos2.getBlockX());
        int maxX = Math.max(pos1.getBlockX(), pos2.getBlockX());
        int minY = Math.min(pos1.getBlockY(), pos2.getBlockY());
        int maxY = Math.max(pos1.getBlockY(), pos2.getBlockY());
        int minZ = Math.min(pos1.getBlockZ(), pos2.getBlockZ());
        int maxZ = Math.max(pos1.getBlockZ(), pos2.getBlockZ());

        // Players are placed two blocks above the top layer, so the refill below never reaches
        // them.
        int safeY = maxY + 2;
        boolean notifyPlayers = pluginConfig.getBoolean("send-reset-message", true);
        // A point set with /mines settp (a block) is where players inside are sent instead
        boolean hasMineTp = config.contains(basePath + ".MineTeleport");

        // Move players standing inside the mine above it and clear space around them
        for (Player p : world.getPlayers()) {
            Vector loc = new Vector(p.getLocation().getBlockX(), p.getLocation().getBlockY(), p.getLocation().getBlockZ());
            if (loc.isInAABB(new Vector(minX, minY, minZ), new Vector(maxX, maxY, maxZ))) {
                // Clamping keeps the player over the mine's footprint. With minX 0 and maxX 4, an
                // x of 2.3 stays 2.3, and the range is 0.5 to 4.5.
                double safeX = Math.max(minX + 0.5, Math.min(maxX + 0.5, p.getLocation().getX()));
                double safeZ = Math.max(minZ + 0.5, Math.min(maxZ + 0.5, p.getLocation().getZ()));
                Location tp = new Location(world, safeX, safeY, safeZ, p.getLocation().getYaw(), p.getLocation().getPitch());
                if (hasMineTp) tp = new Location(world, config.getInt(basePath + ".MineTeleport.x") + 0.5,
                        config.getInt(basePath + ".MineTeleport.y"), config.getInt(basePath + ".MineTeleport.z") + 0.5);
                p.teleport(tp);
                // Without a set point, clears a 3×3×3 block of air centred on the landing block, from
                // maxY+1 to maxY+3. This lies above the fill range, so the player is not buried.
                if (!hasMineTp) for (int dx = -1; dx <= 1; dx++)
                    for (int dy = -1; dy <= 1; dy++)
                        for (int dz = -1; dz <= 1; dz++)
                            world.getBlockAt(tp.getBlockX() + dx, tp.getBlockY() + dy, tp.getBlockZ() + dz).setType(Material.AIR, false);
                if (notifyPlayers) {
                    p.sendMessage(MessageUtils.get(p, "mines-reset.reset-message"));
                }
            }
        }

        // Each block is drawn uniformly from the weighted pool. For example, stone 70 and coal 30
        // build a pool of 100 entries, so each block is stone with a 70% chance.
        List<Material> blockPool = createWeightedBlockPool(blockChances);
        Random random = new Random();
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    Material selected = blockPool.get(random.nextInt(blockPool.size()));
                    // Passing false to setType skips physics updates, so placed blocks do not
                    // update their neighbours during the fill.
                    world.getBlockAt(x, y, z).setType(selected, false);
                }
            }
        }
        // Restarting the count lets the percentage trigger measure breaks made since this fill.
        brokenBlockCount.put(name.toLowerCase(), 0);
        // Reloads the plugin's mines configuration and rebuilds MineUtils and the shop after each
        // reset, for every mine.
        plugin.reloadMinesConfig();
        plugin.setMineUtils(new MineUtils(plugin.getMinesConfig()));
        plugin.getMinesShop().reload();
        return true;
    }

    private List<Material> createWeightedBlockPool(Map<Material, Integer> blockChances) {
        List<Material> pool = new ArrayList<>();
        for (Map.Entry<Material, Integer> entry : blockChances.entrySet()) {
            // Adds one list entry per weight unit, so the pool grows with the sum of the weights.
            pool.addAll(Collections.nCopies(entry.getValue(), entry.getKey()));
        }
        return pool;
    }

    @EventHandler
    public void onBlockBreak(BlockBreakEvent e) {
        // A break counts only toward the mine it lies in (same world, inside its bounds). For that
        // mine, mines.yml is read from disk and its Percentage_Reset checked.
        String brokenIn = plugin.getMineUtils().getMineName(e.getBlock().getLocation());
        if (brokenIn == null) return;
        FileConfiguration config = YamlConfiguration.loadConfiguration(minesFile);
        if (!config.contains("mines")) return;
        for (String mineName : config.getConfigurationSection("mines").getKeys(false)) {
            if (!mineName.equals(brokenIn)) continue;
            String percentPath = "mines." + mineName + ".MineSettings.Percentage_Reset";
            if (!config.contains(percentPath)) continue;
            int neededPercent = config.getInt(percentPath);
            precalcTotalBlocks(mineName, config); // also for mines created since start
            int total = totalBlocks.getOrDefault(mineName.toLowerCase(), 0);
            // Mines with no cached total are skipped, because the percentage cannot be computed
            // without a volume.
            if (total == 0) continue;
            int broken = brokenBlockCount.getOrDefault(mineName.toLowerCase(), 0) + 1;
            brokenBlockCount.put(mineName.toLowerCase(), broken);
            // Truncated whole percent. For example, 49 breaks out of 100 blocks give 49, and
            // reaching 50 with a threshold of 50 triggers the reset.
            int currentPercent = (int) ((double) broken / total * 100);
            if (currentPercent >= neededPercent) {
                // The broken block lies in the mine, so its world is the mine's world. resetMine
                // clears the counter afterwards.
                resetMine(mineName, e.getBlock().getWorld());
            }
        }
    }
}
