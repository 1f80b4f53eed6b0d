/*
 * Applies a mine's MineSettings. A Time_Reset mine with Slow_Reset or Fast_Reset on is refilled
 * gradually every Time_Reset seconds, from its floor up, a slower or faster number of blocks per
 * tick, from the weighted blocks MinesReset fills from; without Slow or Fast it does not reset by
 * time. Percentage_Reset is counted by MinesReset on each break. The handler takes over every mine
 * when it is built and again whenever setupReset is called after a settings change, cancelling
 * MinesReset's own timer for that mine, so one trigger never resets a mine twice. While a refill is
 * under way isMineResetting is true for that mine, and breaks in it are refused.
 */
package me.welvozo.trustPrisonCore.mines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

public class MineSettingsResetHandler {

    private static final int SLOW_BLOCKS_PER_TICK = 500;
    private static final int FAST_BLOCKS_PER_TICK = 5000;

    private final TrustPrisonCore plugin;
    private final MinesReset reset;
    /** Time_Reset timers, and the mines being refilled, by lowercased mine name. */
    private final Map<String, BukkitTask> timers = new HashMap<>();
    private final Set<String> resetting = new HashSet<>();
    private final Random random = new Random();

    public MineSettingsResetHandler(TrustPrisonCore plugin, MinesReset reset) {
        this.plugin = plugin;
        this.reset = reset;
        ConfigurationSection mines = plugin.getMinesConfig().getConfigurationSection("mines");
        if (mines != null) {
            for (String mine : mines.getKeys(false)) {
                setupReset(mine);
            }
        }
    }

    /** Reads the mine's settings from the plugin's mines configuration, which callers reload first. */
    public void setupReset(String mine) {
        String key = mine.toLowerCase();
        reset.cancelTimer(mine);
        BukkitTask old = timers.remove(key);
        if (old != null) old.cancel();

        FileConfiguration config = plugin.getMinesConfig();
        String base = "mines." + mine + ".MineSettings";
        int seconds = config.getInt(base + ".Time_Reset", 0);
        boolean fast = config.getBoolean(base + ".Fast_Reset", false);
        if (seconds <= 0 || !(fast || config.getBoolean(base + ".Slow_Reset", false))) return;

        int perTick = fast ? FAST_BLOCKS_PER_TICK : SLOW_BLOCKS_PER_TICK;
        timers.put(key, new BukkitRunnable() {
            @Override
            public void run() {
                // A mine deleted since stops its own timer.
                if (!plugin.getMinesConfig().contains("mines." + mine)) {
                    cancel();
                    timers.remove(key);
                    return;
                }
                refill(mine, perTick);
            }
        }.runTaskTimer(plugin, seconds * 20L, seconds * 20L));
    }

    public boolean isMineResetting(String mine) {
        return resetting.contains(mine.toLowerCase());
    }

    private void refill(String mine, int perTick) {
        String key = mine.toLowerCase();
        ConfigurationSection blocks = plugin.getMinesConfig().getConfigurationSection("mines." + mine + ".blocks");
        if (blocks == null || resetting.contains(key)) return;

        List<Material> pool = new ArrayList<>();
        for (String name : blocks.getKeys(false)) {
            Material mat = Material.matchMaterial(name.toUpperCase());
            if (mat != null) pool.addAll(Collections.nCopies(blocks.getInt(name), mat));
        }

        Location[] box = plugin.getMineUtils().getBoundingBox(mine);
        Location min = box[0];
        Location max = box[1];
        World world = min.getWorld();
        if (pool.isEmpty() || world == null) return;

        // Players inside go to the mine's MineTeleport point, or else are lifted two blocks above the
        // top layer, and are told, as MinesReset does.
        ConfigurationSection point = plugin.getMinesConfig().getConfigurationSection("mines." + mine + ".MineTeleport");
        for (Player p : world.getPlayers()) {
            Location at = p.getLocation();
            if (plugin.getMineUtils().isWithin(at, min, max)) {
                p.teleport(point != null ? new Location(world, point.getInt("x") + 0.5, point.getInt("y"), point.getInt("z") + 0.5)
                        : new Location(world, at.getX(), max.getBlockY() + 2, at.getZ(), at.getYaw(), at.getPitch()));
                if (plugin.getConfig().getBoolean("send-reset-message", true)) {
                    p.sendMessage(MessageUtils.get(p, "mines-reset.reset-message"));
                }
            }
        }

        resetting.add(key);
        new BukkitRunnable() {
            int x = min.getBlockX(), y = min.getBlockY(), z = min.getBlockZ();

            @Override
            public void run() {
                for (int i = 0; i < perTick; i++) {
                    world.getBlockAt(x, y, z).setType(pool.get(random.nextInt(pool.size())), false);
                    if (++x > max.getBlockX()) {
                        x = min.getBlockX();
                        if (++z > max.getBlockZ()) {
                            z = min.getBlockZ();
                            if (++y > max.getBlockY()) {
                                resetting.remove(key);
                                cancel();
                                return;
                            }
                        }
                    }
                }
            }
        }.runTaskTimer(plugin, 1L, 1L);
    }
}
