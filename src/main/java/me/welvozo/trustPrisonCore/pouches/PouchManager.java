/*
 * Loads pouch types from the 'pouches' section of config.yml, creates tagged pouch items, rolls
 * reward amounts and pays them out with an on-screen reveal. Pouches live in a map keyed by
 * lowercase name, which loadPouches rebuilds; listeners and the command read it through a
 * read-only view. Opening pays tokens or money first. It then starts a timer that reveals the
 * comma-formatted amount one character per step.
 */
package me.welvozo.trustPrisonCore.pouches;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import me.welvozo.trustPrisonCore.Hooks.VaultHook;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;
import org.bukkit.scheduler.BukkitRunnable;

public class PouchManager {
    private final TrustPrisonCore plugin;
    /**
     * Keyed by the lowercased config key; getPouch lowercases its argument, so lookups ignore
     * case.
     */
    private final Map<String, Pouch> pouches = new HashMap<>();
    private final NamespacedKey pouchKey;

    // Nice formatting (1,234,567)
    private static final DecimalFormat COMMA = new DecimalFormat("#,###");

    public PouchManager(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // Uses the same key name as the listener's, so the id written on items here is the one the
        // listener reads.
        this.pouchKey = new NamespacedKey(plugin, "pouch");
        loadPouches();
    }

    public void loadPouches() {
        // Clearing first makes this work as a reload: pouches removed from the config disappear,
        // and a missing section leaves the map empty.
        pouches.clear();
        if (!plugin.getConfig().isConfigurationSection("pouches")) {
            plugin.getLogger().warning("No 'pouches' section found in config.yml");
            return;
        }
        for (String key : plugin.getConfig().getConfigurationSection("pouches").getKeys(false)) {
            // item-material sits in the same section as the pouch entries but is a shared setting,
            // not a pouch.
            if (key.equalsIgnoreCase("item-material")) continue;
            String path = "pouches." + key;
            String name = key.toLowerCase();
            String title = plugin.getConfig().getString(path + ".title", "&b&l" + key);
            List<String> lore = plugin.getConfig().getStringList(path + ".lore");
            String rewardType = plugin.getConfig().getString(path + ".reward", "money").toLowerCase();
            String amountString = plugin.getConfig().getString(path + ".amount", "0-0");
            int chance = plugin.getConfig().getInt(path + ".chance", 0);

            int minAmount = 0;
            int maxAmount = 0;
            // A value with a dash is a range: '1,000-$5,000' strips to 1000 and 5000. Without a
            // dash, both bounds get the single number. Text that leaves no digits fails to parse
            // and is logged, and any bound not yet parsed stays 0.
            if (amountString.contains("-")) {
                String[] parts = amountString.split("-");
                try {
                    // Remove ALL non-digits (handles commas and $)
                    minAmount = Integer.parseInt(parts[0].trim().replaceAll("[^0-9]", ""));
                    maxAmount = Integer.parseInt(parts[1].trim().replaceAll("[^0-9]", ""));
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid amount range for pouch " + key + ": " + amountString);
                }
            } else {
                try {
                    // Remove ALL non-digits (handles commas and $)
                    minAmount = maxAmount = Integer.parseInt(amountString.trim().replaceAll("[^0-9]", ""));
                } catch (NumberFormatException e) {
                    plugin.getLogger().warning("Invalid amount for pouch " + key + ": " + amountString);
                }
            }

            Pouch pouch = new Pouch(name, title, lore, rewardType, minAmount, maxAmount, amountString, chance);
            pouches.put(name, pouch);
        }
        plugin.getLogger().info("Loaded " + pouches.size() + " pouches.");
    }

    public Map<String, Pouch> getAllPouches() {
        // Returns a live read-only view, so callers see the current map after a reload but cannot
        // change it.
        return Collections.unmodifiableMap(pouches);
    }

    public Pouch getPouch(String name) {
        return (name == null) ? null : pouches.get(name.toLowerCase());
    }

    public void givePouchItem(Player player, Pouch pouch) {
        String materialName = plugin.getConfig().getString("pouches.item-material", "ENDER_CHEST");
        // An unknown material name falls back to ENDER_CHEST. The listener applies the same rule,
        // so both agree on which material a pouch item has.
        Material material = Material.getMaterial(materialName.toUpperCase());
        if (material == null) material = Material.ENDER_CHEST;

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The listener later strips the colors from this display name and matches it against
            // the pouch title.
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&', pouch.getTitle()));

            List<String> coloredLore = new ArrayList<>();
            for (String line : pouch.getLore()) {
                coloredLore.add(ChatColor.translateAlternateColorCodes('&', line));
            }
            coloredLore.add(ChatColor.GRAY + "Reward: " + ChatColor.GOLD + pouch.getRewardType());
            coloredLore.add(ChatColor.GRAY + "Amount: " + ChatColor.GREEN + pouch.getAmountString());

            meta.setLore(coloredLore);
            // Stores the pouch name under the 'pouch' key; opening requires this id to match the
            // pouch found by title.
            meta.getPersistentDataContainer().set(pouchKey, PersistentDataType.STRING, pouch.getName());
            item.setItemMeta(meta);
        }
        player.getInventory().addItem(item).values()
                .forEach(left -> player.getWorld().dropItemNaturally(player.getLocation(), left));
    }

    public int getRandomAmount(Pouch pouch) {
        int min = pouch.getMinAmount();
        int max = pouch.getMaxAmount();
        // The range is inclusive: for min 10 and max 20, nextInt(11) gives 0–10, so the result is
        // 10–20. When max is not greater than min, min is returned.
        return (max > min) ? min + new Random().nextInt((max - min) + 1) : min;
    }

    public void openPouchWithAmount(Player player, Pouch pouch, int amount) {
        String rewardType = pouch.getRewardType();

        if ("tokens".equalsIgnoreCase(rewardType)) {
            plugin.getTokenManager().addTokens(player, amount);
        } else if ("money".equalsIgnoreCase(rewardType)) {
            VaultHook.deposit(player, amount);
        } else {
            // Any reward type other than tokens or money gets a message, with no payout and no
            // animation.
            player.sendMessage(MessageUtils.get(player, "pouches.unknown-reward-type"));
            return;
        }

        String moneyWord   = MessageUtils.getRaw(player, "pouches.reward-money",  "money");
        String tokensWord  = MessageUtils.getRaw(player, "pouches.reward-tokens", "tokens");
        // Subtitle string (colorized) for rolling
        String rollingSub  = ChatColor.translateAlternateColorCodes('&',
                MessageUtils.getRaw(player, "pouches.rolling-subtitle", "&bRolling Your Reward"));

        // Always show the amount with commas
        String digits = COMMA.format(amount);
        boolean isMoney = "money".equalsIgnoreCase(rewardType);

        playRevealTitle(player, isMoney, digits, moneyWord, tokensWord, rollingSub);
    }

    /**
     * Roll animation with a one-step head start:
     * - First run: nothing is shown
     * - Following runs: progressive reveal; digits not yet revealed are magic-obfuscated
     * - After reveal: solid + subtitle, hold 1.5s, then reset
     */
    private void playRevealTitle(Player player, boolean isMoney, String digits, String moneyWord, String tokensWord, String subtitle) {
        final String green  = ChatColor.GREEN.toString();
        final String magic  = ChatColor.MAGIC.toString();
        final String reset  = ChatColor.RESET.toString();
        final String currencyWord = isMoney ? moneyWord : tokensWord;
        final String symbol = isMoney ? "$" : "";

        // Ticks per revealed digit
        final int ticksPerStep = 5;

        // Number of reveal steps
        final int steps = Math.max(1, digits.length());

        player.resetTitle();

        new BukkitRunnable() {
            int i = 0;
            boolean started = false;

            @Override
            public void run() {
                // Cancels itself if the player leaves mid-animation, so no titles are sent to an
                // offline player.
                if (!player.isOnline()) { cancel(); return; }

                // One-step head start: skip the first run
                if (!started) {
                    started = true;
                    return;
                }

                // Reveal progress
                String revealed = digits.substring(0, Math.min(i, digits.length()));
                String hidden   = (i < digits.length()) ? digits.substring(i) : "";

                StringBuilder title = new StringBuilder();
                title.append(green).append(symbol).append(revealed);

                if (!hidden.isEmpty()) {
                    title.append(magic).append(hidden).append(reset).append(green); // obfuscated placeholders
                }

                title.append(" ").append(currencyWord);

                // No fades to keep updates crisp
                player.sendTitle(title.toString(), subtitle, 0, 7, 0);

                i++;
                // Frames run for i = 0 through steps, so '1,500' shows 6 rolling frames after the
                // skipped first run, then the solid title. The timer starts with no delay and
                // repeats every 5 ticks.
                if (i > steps) {
                    // Final solid title
                    String finalTitle = green + symbol + digits + " " + currencyWord;
                    player.sendTitle(finalTitle, subtitle, 0, 20, 10);
                    // The solid title stays 20 ticks and fades for 10, so resetting after 30 ticks
                    // clears it just as it ends.
                    Bukkit.getScheduler().runTaskLater(TrustPrisonCore.getInstance(), player::resetTitle, 30L);
                    cancel();
                }
            }
        }.runTaskTimer(plugin, 0L, ticksPerStep);
    }
}
