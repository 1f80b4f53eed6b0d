/*
 * Runs the sellall and autosell commands and restores autosell when a player joins. Selling walks
 * the inventory and prices each material with the best eligible mine price for that player. Each
 * sellable stack earns price times amount times the player's total multiplier, and sold slots are
 * cleared and deposited through Vault. The player is then messaged and the rank progress bar
 * redrawn. Autosell keeps one repeating task per player in autosellTasks alongside the
 * autosellEnabled set, and the two are added and cleared together. sellBackpackBlocks prices a
 * material-count map instead of the inventory and returns what it sold.
 */
package me.welvozo.trustPrisonCore.utils;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.mines.MinePriceManager;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;
import me.welvozo.trustPrisonCore.rankup.RankManager;
import me.welvozo.trustPrisonCore.rankup.RankProgressBar;

import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class AutoSellCommand implements CommandExecutor, Listener {

    private final TrustPrisonCore plugin;
    /**
     * Membership is checked on every task run, and a task cancels itself once its player is
     * removed from this set.
     */
    private final Set<UUID> autosellEnabled = new HashSet<>();
    /**
     * Holds at most one task per player; startAutoSellTask returns early when an entry already
     * exists.
     */
    private final Map<UUID, BukkitRunnable> autosellTasks = new HashMap<>();
    /**
     * Groups thousands and always shows two decimals: 1234.5 is shown as 1,234.50.
     */
    private final DecimalFormat moneyFormat = new DecimalFormat("#,##0.00");
    private final RankManager rankManager;
    private final PrestigeManager prestigeManager;
    private final MinePriceManager minePriceManager;

    /**
     * The autosell period in seconds, from AutoSellTimer with a default of 30, turned into ticks
     * at 20 per second when a task starts.
     */
    private int timerInterval;

    public AutoSellCommand(TrustPrisonCore plugin, RankManager rankManager, PrestigeManager prestigeManager) {
        this.plugin = plugin;
        this.rankManager = rankManager;
        this.prestigeManager = prestigeManager;
        this.minePriceManager = plugin.getMinePriceManager();
        this.timerInterval = plugin.getConfig().getInt("AutoSellTimer", 30);

        // requireNonNull throws if either command is missing from the plugin descriptor, so
        // construction fails at once instead of later.
        Objects.requireNonNull(plugin.getCommand("sellall")).setExecutor(this);
        Objects.requireNonNull(plugin.getCommand("autosell")).setExecutor(this);

        plugin.getServer().getPluginManager().registerEvents(this, plugin);
    }

    /**
     * Players get their message through MessageUtils.get. Other senders read the default messages,
     * with a fallback text that names the missing key. Placeholders are replaced afterwards for
     * both.
     */
    private void send(CommandSender sender, String key, Map<String, String> placeholders) {
        String msg;
        if (sender instanceof Player player) {
            msg = MessageUtils.get(player, "autosell." + key);
        } else {
            msg = MessageUtils.colorize(MessageUtils.getDefaultMessages().getString("autosell." + key, "&cMessage missing for key: autosell." + key));
        }
        msg = MessageUtils.replacePlaceholders(msg, placeholders);
        sender.sendMessage(msg);
    }

    private void send(CommandSender sender, String key) {
        send(sender, key, Collections.emptyMap());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            send(sender, "only-players");
            return true;
        }

        // The switch uses the registered command name, not the typed label, so aliases route the
        // same way. Locale.ROOT keeps lowercasing independent of the server locale.
        switch (cmd.getName().toLowerCase(Locale.ROOT)) {
            case "sellall" -> handleSellAll(player);
            case "autosell" -> handleAutoSell(player);
        }

        return true;
    }

    private void handleSellAll(Player player) {
        // Only sellall checks this permission; the autosell toggle and the timed task do not.
        if (!player.hasPermission("trustprison.autosell.sell")) {
            send(player, "no-permission");
            return;
        }

        int totalSold = 0;
        double totalEarned = 0.0;
        double multiplier = plugin.getMultiplierCommand().getTotalMultiplier(player);

        ItemStack[] contents = player.getInventory().getContents();
        for (int i = 0; i < contents.length; i++) {
            ItemStack item = contents[i];
            if (item == null || item.getType() == Material.AIR) continue;

            // A price of zero or less marks a material as unsellable for this player, and its
            // stack stays in the inventory.
            double price = minePriceManager.getBestEligiblePrice(player, item.getType());
            if (price <= 0) continue;

            int amount = item.getAmount();
            totalSold += amount;
            // For example, a price of 2.5, a stack of 64 and a multiplier of 1.5 earn 240.0.
            totalEarned += price * amount * multiplier;
            // Slots are cleared in the local copy and written back in a single setContents call
            // after the loop.
            contents[i] = null;
        }

        player.getInventory().setContents(contents);

        // totalSold counts items, not stacks. With nothing sold, no deposit is made and only the
        // no-sellable-items message is sent.
        if (totalSold > 0) {
            VaultHook.deposit(player, totalEarned);

            send(player, "sold-items", Map.of(
                    "amount", String.valueOf(totalSold),
                    "total", moneyFormat.format(totalEarned),
                    "multiplier", moneyFormat.format(multiplier)
            ));

            double balance = VaultHook.getBalance(player);
            String currentRank = rankManager.getPlayerRank(player);
            double cost = nextStepCost(player, currentRank);
            boolean isLastRank = rankManager.isLastRank(player);
            RankProgressBar.show(player, balance, cost, isLastRank);
        } else {
            send(player, "no-sellable-items");
        }
    }

    private void handleAutoSell(Player player) {
        UUID uuid = player.getUniqueId();

        // Toggle: an enabled player is removed from the set and has their task cancelled;
        // otherwise a task is started.
        if (autosellEnabled.contains(uuid)) {
            autosellEnabled.remove(uuid);
            BukkitRunnable task = autosellTasks.remove(uuid);
            if (task != null) task.cancel();
            send(player, "autosell-disabled");
        } else {
            // startAutoSellTask adds the player to autosellEnabled itself. The enabled message is
            // sent whether or not a new task was actually started.
            startAutoSellTask(uuid);
            send(player, "autosell-enabled", Map.of(
                    "interval", String.valueOf(timerInterval)
            ));
        }
    }

    /**
     * Public so that onJoin can call it as well as the toggle. The player must be online at the
     * call, and repeated calls for the same UUID do nothing.
     */
    public void startAutoSellTask(UUID uuid) {
        if (autosellTasks.containsKey(uuid)) return;

        Player player = plugin.getServer().getPlayer(uuid);
        if (player == null || !player.isOnline()) return;

        autosellEnabled.add(uuid);

        BukkitRunnable task = new BukkitRunnable() {
            @Override
            public void run() {
                if (!autosellEnabled.contains(uuid)) {
                    cancel();
                    return;
                }

                Player onlinePlayer = plugin.getServer().getPlayer(uuid);
                // An offline player skips this run only; the task stays scheduled until the player
                // is removed from autosellEnabled.
                if (onlinePlayer == null || !onlinePlayer.isOnline()) return;

                int totalSold = 0;
                double totalEarned = 0.0;
                double multiplier = plugin.getMultiplierCommand().getTotalMultiplier(onlinePlayer);

                ItemStack[] contents = onlinePlayer.getInventory().getContents();
                for (int i = 0; i < contents.length; i++) {
                    ItemStack item = contents[i];
                    if (item == null || item.getType() == Material.AIR) continue;

                    double price = minePriceManager.getBestEligiblePrice(onlinePlayer, item.getType());
                    if (price <= 0) continue;

                    int amount = item.getAmount();
                    totalSold += amount;
                    totalEarned += price * amount * multiplier;
                    contents[i] = null;
                }

                onlinePlayer.getInventory().setContents(contents);

                if (totalSold > 0) {
                    VaultHook.deposit(onlinePlayer, totalEarned);

                    send(onlinePlayer, "autosold-items", Map.of(
                            "amount", String.valueOf(totalSold),
                            "total", moneyFormat.format(totalEarned),
                            "multiplier", moneyFormat.format(multiplier)
                    ));

                    double balance = VaultHook.getBalance(onlinePlayer);
                    String currentRank = rankManager.getPlayerRank(onlinePlayer);
                    double cost = nextStepCost(onlinePlayer, currentRank);
                    boolean isLastRank = rankManager.isLastRank(onlinePlayer);
                    RankProgressBar.show(onlinePlayer, balance, cost, isLastRank);
                }
            }
        };

        // The first run happens immediately, then every timerInterval times 20 ticks; for example,
        // 30 seconds gives 600 ticks. The period is fixed when the task is scheduled.
        task.runTaskTimer(plugin, 0L, timerInterval * 20L);
        autosellTasks.put(uuid, task);
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // Reads backpacks.<uuid>.autosell from the data config. A missing key reads as 0, so only
        // levels of 1 or more restore autosell.
        int autosellLevel = plugin.getDataConfig().getInt("backpacks." + uuid + ".autosell");

        if (autosellLevel >= 1) {
            startAutoSellTask(uuid);
            plugin.getLogger().info(MessageUtils.colorize("&7[AutoSell] Restored for " + player.getName()));
        }
    }

    /**
     * Neither blockCounts nor the inventory is changed here. The returned map lists only materials
     * with a positive price, with their full amounts, so the caller can tell what to remove.
     */
    public Map<Material, Integer> sellBackpackBlocks(Player player, Map<Material, Integer> blockCounts, double multiplier) {
        Map<Material, Integer> sold = new HashMap<>();
        double totalEarned = 0.0;
        int totalSold = 0;

        for (Map.Entry<Material, Integer> entry : blockCounts.entrySet()) {
            Material material = entry.getKey();
            int amount = entry.getValue();

            double price = minePriceManager.getBestEligiblePrice(player, material);
            if (price <= 0) continue;

            sold.put(material, amount);
            totalSold += amount;
            totalEarned += price * amount * multiplier;
        }

        // Deposit, message and bar are skipped when earnings total zero, for example with a
        // multiplier of 0, even though the returned map may still list materials.
        if (totalEarned > 0) {
            VaultHook.deposit(player, totalEarned);

            send(player, "sold-items", Map.of(
                    "amount", String.valueOf(totalSold),
                    "total", moneyFormat.format(totalEarned),
                    "multiplier", moneyFormat.format(multiplier)
            ));

            double balance = VaultHook.getBalance(player);
            String currentRank = rankManager.getPlayerRank(player);
            double cost = nextStepCost(player, currentRank);
            boolean isLastRank = rankManager.isLastRank(player);
            RankProgressBar.show(player, balance, cost, isLastRank);
        }

        return sold;
    }

    // The bar shows the cost of the next rank or, on the last rank, of the next prestige
    private double nextStepCost(Player player, String currentRank) {
        RankManager.Rank next = rankManager.getNextRank(currentRank);
        if (next != null) return next.cost();
        PrestigeManager.PrestigeRank nextPrestige = prestigeManager.getNextPrestige(prestigeManager.getPlayerPrestige(player));
        return nextPrestige != null ? nextPrestige.cost() : 0.0;
    }

    /**
     * Running tasks keep their old period; only tasks started after this call use the new value.
     */
    public void reloadTimer() {
        this.timerInterval = plugin.getConfig().getInt("AutoSellTimer", 30);
        plugin.getLogger().info("AutoSellTimer updated to " + timerInterval + " seconds.");
    }

    /**
     * Clears both the task map and the enabled set, so a later startAutoSellTask or join can start
     * a fresh task for any player.
     */
    public void disableAllAutosell() {
        for (UUID uuid : autosellTasks.keySet()) {
            BukkitRunnable task = autosellTasks.get(uuid);
            if (task != null) {
                task.cancel();
            }
        }
        autosellTasks.clear();
        autosellEnabled.clear();
    }
}
