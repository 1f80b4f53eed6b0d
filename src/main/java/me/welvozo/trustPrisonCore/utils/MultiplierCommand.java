/*
 * Runs the /multiplier and /globalmultiplier commands and keeps three layers of earnings
 * multiplier. The first is a server-wide value that falls back to the configured default when its
 * timer ends. The others are timed personal values and permanent values for each player. onCommand
 * routes by label and then by first argument to the handlers. Personal and permanent values live
 * in maps keyed by player UUID and are mirrored into the shared data configuration, which saveData
 * writes to disk after each change. loadMultipliers rebuilds the maps and restarts timers from
 * that configuration. getTotalMultiplier multiplies the three layers, counting a missing
 * per-player value as 1.0.
 */
package me.welvozo.trustPrisonCore.utils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public class MultiplierCommand implements CommandExecutor {

    private final TrustPrisonCore plugin;
    /**
     * Active server-wide factor. setglobal sets it; the global timer or reloadGlobalMultiplier
     * resets it to the DefaultGlobalMultiplier config value. It is not written to the data file.
     */
    private double globalMultiplier;
    /**
     * Pending reset task for the global value, null until the first setglobal; each new setglobal
     * cancels and replaces it so only the latest duration applies.
     */
    private BukkitRunnable globalTimer;

    /**
     * The three personal maps share keys: a player given a personal value also gets an expiry and
     * a timer entry, and the expiry task removes all three together.
     */
    private final Map<UUID, Double> personalMultipliers = new HashMap<>();
    private final Map<UUID, BukkitRunnable> personalTimers = new HashMap<>();
    /**
     * Expiry as epoch milliseconds, the same number written under multipliers.expiry so that a
     * restart can work out the time left.
     */
    private final Map<UUID, Long> personalExpiry = new HashMap<>();

    /**
     * Permanent values have no timer; only a later setpermanent replaces them.
     */
    private final Map<UUID, Double> permanentMultipliers = new HashMap<>();

    /**
     * Shared with the caller; this class uses the keys multipliers.personal.<uuid>,
     * multipliers.expiry.<uuid> and multipliers.permanent.<uuid>.
     */
    private final FileConfiguration dataConfig;
    private final File dataFile;

    public MultiplierCommand(TrustPrisonCore plugin, FileConfiguration dataConfig, File dataFile) {
        this.plugin = plugin;
        this.dataConfig = dataConfig;
        this.dataFile = dataFile;

        // Falls back to 1.0 when the config key is absent.
        this.globalMultiplier = plugin.getConfig().getDouble("DefaultGlobalMultiplier", 1.0);

        // Both commands share this executor; onCommand tells them apart by the label used.
        plugin.getCommand("multiplier").setExecutor(this);
        plugin.getCommand("globalmultiplier").setExecutor(this);
    }

    /**
     * Players get their localized text through MessageUtils.get. Any other sender, such as the
     * console, reads the default messages directly and falls back to a "Message missing" line
     * naming the key; placeholders are then substituted, and the text is colorized and prefixed by
     * hand.
     */
    private void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String msg;
        if (sender instanceof Player player) {
            msg = MessageUtils.get(player, key, placeholders);
        } else {
            msg = MessageUtils.getDefaultMessages().getString(key, "&cMessage missing: " + key);
            msg = MessageUtils.replacePlaceholders(msg, placeholders);
            msg = MessageUtils.getPrefix() + MessageUtils.colorize(msg);
        }
        sender.sendMessage(msg);
    }

    private void send(CommandSender sender, String key) {
        send(sender, key, null);
    }


    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Either label shows the current global value, ignores any arguments and needs no
        // permission.
        if (label.equalsIgnoreCase("globalmultiplier") || label.equalsIgnoreCase("globalmulti")) {
            send(sender, "multiplier.current-global", Map.of("multiplier", String.valueOf(globalMultiplier)));
            return true;
        }

        // With no subcommand, the header and the four usage lines are printed.
        if (args.length == 0) {
            send(sender, "multiplier.help-header");
            send(sender, "multiplier.usage.setglobal");
            send(sender, "multiplier.usage.setpersonal");
            send(sender, "multiplier.usage.setpermanent");
            send(sender, "multiplier.usage.info");
            return true;
        }

        // Subcommands match case-insensitively; every path returns true, so Bukkit never prints
        // the command's own usage text.
        switch (args[0].toLowerCase()) {
            case "setglobal": handleSetGlobal(sender, args); break;
            case "setpersonal": handleSetPersonal(sender, args); break;
            case "setpermanent": handleSetPermanent(sender, args); break;
            case "info": handleInfo(sender); break;
            default: send(sender, "multiplier.unknown-subcommand");
        }
        return true;
    }

    private void handleSetGlobal(CommandSender sender, String[] args) {
        if (!sender.hasPermission("trustprison.multiplier.setglobal")) {
            send(sender, "multiplier.no-permission");
            return;
        }

        // Expected form: setglobal <multiplier> <seconds>.
        if (args.length != 3) {
            send(sender, "multiplier.usage.setglobal");
            return;
        }

        try {
            // Both numbers are parsed before any state changes, so a bad value in either leaves
            // the multiplier and timer as they were.
            double multiplier = Double.parseDouble(args[1]);
            int seconds = Integer.parseInt(args[2]);
            globalMultiplier = multiplier;

            // Cancelling the old task stops an earlier, shorter timer from resetting the new
            // value.
            if (globalTimer != null) globalTimer.cancel();
            globalTimer = new BukkitRunnable() {
                @Override
                public void run() {
                    // Reverts to the config default, not to the value in force before setglobal.
                    globalMultiplier = plugin.getConfig().getDouble("DefaultGlobalMultiplier", 1.0);
                    send(Bukkit.getConsoleSender(), "multiplier.global-expired");
                }
            };
            // Bukkit runs 20 ticks per second, so 60 seconds becomes 1200 ticks; the long literal
            // keeps the product from overflowing int.
            globalTimer.runTaskLater(plugin, seconds * 20L);

            // Goes to everyone online, with %multiplier% and %seconds% replaced in the raw text
            // rather than through send.
            Bukkit.broadcastMessage(MessageUtils.getPrefix() + MessageUtils.getRaw("multiplier.global-set")
                    .replace("%multiplier%", String.valueOf(multiplier))
                    .replace("%seconds%", String.valueOf(seconds)));
        } catch (NumberFormatException e) {
            send(sender, "multiplier.invalid-number");
        }
    }

    private void handleSetPersonal(CommandSender sender, String[] args) {
        if (!sender.hasPermission("trustprison.multiplier.setpersonal")) {
            send(sender, "multiplier.no-permission");
            return;
        }

        // Expected form: setpersonal <player> <multiplier> <seconds>.
        if (args.length != 4) {
            send(sender, "multiplier.usage.setpersonal");
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            send(sender, "multiplier.player-not-found");
            return;
        }

        try {
            double multiplier = Double.parseDouble(args[2]);
            int seconds = Integer.parseInt(args[3]);
            UUID uuid = target.getUniqueId();
            // For 300 seconds the expiry is now plus 300000 ms.
            long expiryTime = System.currentTimeMillis() + seconds * 1000L;

            personalMultipliers.put(uuid, multiplier);
            personalExpiry.put(uuid, expiryTime);

            dataConfig.set("multipliers.personal." + uuid, multiplier);
            dataConfig.set("multipliers.expiry." + uuid, expiryTime);

            // Any earlier timer for this player is cancelled, so only the new duration removes the
            // value.
            if (personalTimers.containsKey(uuid)) personalTimers.get(uuid).cancel();
            BukkitRunnable timer = new BukkitRunnable() {
                @Override
                public void run() {
                    // On expiry, the task clears the memory entries and the config keys and writes
                    // the file.
                    personalMultipliers.remove(uuid);
                    personalExpiry.remove(uuid);
                    personalTimers.remove(uuid);
                    dataConfig.set("multipliers.personal." + uuid, null);
                    dataConfig.set("multipliers.expiry." + uuid, null);
                    saveData();
                }
            };
            // 300 seconds gives 6000 ticks.
            timer.runTaskLater(plugin, seconds * 20L);
            personalTimers.put(uuid, timer);

            // Saved after scheduling, so the file holds both the new value and its expiry.
            saveData();
            send(sender, "multiplier.personal-set", Map.of(
                    "player", target.getName(),
                    "multiplier", String.valueOf(multiplier),
                    "seconds", String.valueOf(seconds)
            ));
        } catch (NumberFormatException e) {
            send(sender, "multiplier.invalid-number");
        }
    }

    private void handleSetPermanent(CommandSender sender, String[] args) {
        if (!sender.hasPermission("trustprison.multiplier.setpermanent")) {
            send(sender, "multiplier.no-permission");
            return;
        }

        // Expected form: setpermanent <player> <multiplier>.
        if (args.length != 3) {
            send(sender, "multiplier.usage.setpermanent");
            return;
        }

        OfflinePlayer target = Bukkit.getOfflinePlayer(args[1]);
        if (target == null) {
            send(sender, "multiplier.player-not-found");
            return;
        }

        try {
            double multiplier = Double.parseDouble(args[2]);
            UUID uuid = target.getUniqueId();

            // Replaces any earlier permanent value; the player's timed personal value is separate
            // and unchanged.
            permanentMultipliers.put(uuid, multiplier);
            dataConfig.set("multipliers.permanent." + uuid, multiplier);
            saveData();

            send(sender, "multiplier.permanent-set", Map.of(
                    "player", target.getName(),
                    "multiplier", String.valueOf(multiplier)
            ));
        } catch (NumberFormatException e) {
            send(sender, "multiplier.invalid-number");
        }
    }

    private void handleInfo(CommandSender sender) {
        // The values shown belong to the sender, so senders that are not players get the
        // no-console message.
        if (!(sender instanceof Player player)) {
            send(sender, "multiplier.no-console");
            return;
        }

        UUID uuid = player.getUniqueId();
        // Missing entries default to 1.0, as in getTotalMultiplier, so the lines shown multiply to
        // the total.
        double personal = personalMultipliers.getOrDefault(uuid, 1.0);
        double permanent = permanentMultipliers.getOrDefault(uuid, 1.0);
        double total = getTotalMultiplier(player);

        send(player, "multiplier.your-multipliers.header");
        send(player, "multiplier.your-multipliers.global", Map.of("multiplier", String.valueOf(globalMultiplier)));
        send(player, "multiplier.your-multipliers.personal", Map.of("multiplier", String.valueOf(personal)));
        send(player, "multiplier.your-multipliers.permanent", Map.of("multiplier", String.valueOf(permanent)));
        send(player, "multiplier.your-multipliers.total", Map.of("multiplier", String.valueOf(total)));
    }

    public double getTotalMultiplier(Player player) {
        double personal = personalMultipliers.getOrDefault(player.getUniqueId(), 1.0);
        double permanent = permanentMultipliers.getOrDefault(player.getUniqueId(), 1.0);
        // With global 2.0, personal 1.5 and no permanent entry: 2.0 × 1.5 × 1.0 = 3.0.
        return globalMultiplier * personal * permanent;
    }

    public void reloadGlobalMultiplier() {
        this.globalMultiplier = plugin.getConfig().getDouble("DefaultGlobalMultiplier", 1.0);
    }

    public void saveMultipliers() {
        saveData();
    }

    public void loadMultipliersPublic() {
        loadMultipliers();
    }

    private void loadMultipliers() {
        // Keys are parsed with UUID.fromString, which throws IllegalArgumentException on a key
        // that is not a UUID. Loaded entries are added to the existing map contents without
        // clearing them first.
        if (dataConfig.isConfigurationSection("multipliers.permanent")) {
            for (String uuidStr : dataConfig.getConfigurationSection("multipliers.permanent").getKeys(false)) {
                double multiplier = dataConfig.getDouble("multipliers.permanent." + uuidStr);
                permanentMultipliers.put(UUID.fromString(uuidStr), multiplier);
            }
        }

        if (dataConfig.isConfigurationSection("multipliers.personal")) {
            for (String uuidStr : dataConfig.getConfigurationSection("multipliers.personal").getKeys(false)) {
                UUID uuid = UUID.fromString(uuidStr);
                double multiplier = dataConfig.getDouble("multipliers.personal." + uuidStr);
                // getLong yields 0 when the expiry key is missing, so such a personal entry counts
                // as expired and is removed.
                long expiry = dataConfig.getLong("multipliers.expiry." + uuidStr);

                if (System.currentTimeMillis() < expiry) {
                    // An expiry 90000 ms ahead gives 90000 / 50 = 1800 ticks, since one tick is 50
                    // ms.
                    long remainingMillis = expiry - System.currentTimeMillis();
                    personalMultipliers.put(uuid, multiplier);
                    personalExpiry.put(uuid, expiry);
                    BukkitRunnable timer = new BukkitRunnable() {
                        @Override
                        public void run() {
                            personalMultipliers.remove(uuid);
                            personalExpiry.remove(uuid);
                            personalTimers.remove(uuid);
                            dataConfig.set("multipliers.personal." + uuid, null);
                            dataConfig.set("multipliers.expiry." + uuid, null);
                            saveData();
                        }
                    };
                    timer.runTaskLater(plugin, remainingMillis / 50L);
                    personalTimers.put(uuid, timer);
                } else {
                    // Expired entries are dropped from the configuration only; the single save
                    // after the loop writes them out.
                    dataConfig.set("multipliers.personal." + uuidStr, null);
                    dataConfig.set("multipliers.expiry." + uuidStr, null);
                }
            }
            // The file is written once per load, and only when a personal section exists.
            saveData();
        }
    }

    /**
     * A failed write is logged with its stack trace and not rethrown; the in-memory state stays as
     * it is.
     */
    private void saveData() {
        try {
            dataConfig.save(dataFile);
        } catch (IOException e) {
            plugin.getLogger().warning("Failed to save multipliers to data.yml");
            e.printStackTrace();
        }
    }
}
