/*
 * Resolves every "tpc_*" placeholder for a player from the plugin's managers: tokens, multiplier,
 * rank and prestige names, prefixes, progress toward the next rank or prestige, corrupted balance
 * and gang data. Rank progress applies while a next rank exists. Prestige progress applies only
 * once getNextRank returns null, and it is measured against the player's Vault balance. Large
 * counts are shortened by formatNumber and multipliers by formatMultiplier.
 */
package me.welvozo.trustPrisonCore.Hooks;

import java.util.Locale;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.gangs.Gang;
import me.welvozo.trustPrisonCore.prestige.PrestigeManager;
import me.welvozo.trustPrisonCore.rankup.RankManager;
import me.welvozo.trustPrisonCore.rankup.RankProgressBar;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;

public class PlaceholderHook extends PlaceholderExpansion {

  private final TrustPrisonCore plugin;

  public PlaceholderHook(TrustPrisonCore plugin) {
    this.plugin = plugin;
  }

  @Override
  public @NotNull String getIdentifier() {
    return "tpc";
  }

  @Override
  public @NotNull String getAuthor() {
    return "WelvoZo";
  }

  @Override
  public @NotNull String getVersion() {
    return plugin.getDescription().getVersion();
  }

  @Override
  public boolean persist() {
    return true;
  }

  @Override
  public String onRequest(OfflinePlayer p, @NotNull String params) {
    // Unlike the other hooks, a null player gives an empty string here.
    if (p == null) {
      return "";
    }

    UUID uuid = p.getUniqueId();

    switch (params.toLowerCase()) {
      case "tokens":
        long tokens = plugin.getTokenManager().getTokens(uuid);
        return formatNumber(tokens);

      case "multiplier":
        // The total multiplier needs an online Player, so offline lookups report the neutral "1x".
        if (!(p instanceof Player))
          return "1x";
        Player online = (Player) p;
        double multi = plugin.getMultiplierCommand().getTotalMultiplier(online);
        return formatMultiplier(multi);

      case "rank":
        return plugin.getRankManager().getPlayerRank(uuid);

      case "rank_prefix":
        // The player's rank name is fetched and then resolved to its Rank entry; an unknown name
        // gives an empty prefix.
        RankManager.Rank rank = plugin.getRankManager().getRank(plugin.getRankManager().getPlayerRank(uuid));

        return rank != null ? rank.prefix() : "";

      case "next_rank":
        // getNextRank returning null marks the final rank, which is shown as "MAX".
        RankManager.Rank next = plugin.getRankManager().getNextRank(plugin.getRankManager().getPlayerRank(uuid));
        return next != null ? next.name() : "MAX";

      case "prestige":
        return plugin.getPrestigeManager().getPlayerPrestige(uuid);

      case "prestige_prefix":
        PrestigeManager.PrestigeRank prestige = plugin.getPrestigeManager().getPrestige(plugin.getPrestigeManager().getPlayerPrestige(uuid));

        return prestige != null ? prestige.prefix() : "";

      case "next_prestige": {
        // While the player can still rank up, the next prestige is hidden behind "-"; it is only
        // looked up once no next rank exists.
        if (plugin.getRankManager().getNextRank(plugin.getRankManager().getPlayerRank(uuid)) != null)
          return "-";

        PrestigeManager.PrestigeRank nextPrestige = plugin.getPrestigeManager().getNextPrestige(plugin.getPrestigeManager().getPlayerPrestige(uuid));
        return nextPrestige != null ? nextPrestige.name() : "MAX";
      }

      case "rank_progress_percent": {
        RankManager rankManager = plugin.getRankManager();

        String currentRank = rankManager.getPlayerRank(uuid);
        RankManager.Rank nextRank = rankManager.getNextRank(currentRank);

        if (nextRank == null)
          return "100%";

        // Progress compares the Vault balance against the next rank's cost; when no economy is
        // hooked, VaultHook returns 0.
        double balance = VaultHook.getBalance(p);
        double cost = nextRank.cost();
        return RankProgressBar.getProgressPercent(balance, cost) + "%";
      }

      case "rank_progress_bar": {
        RankManager rankManager = plugin.getRankManager();

        String currentRank = rankManager.getPlayerRank(uuid);
        RankManager.Rank nextRank = rankManager.getNextRank(currentRank);

        if (nextRank == null) {
          return "&aMAX";
        }

        double balance = VaultHook.getBalance(p);
        double cost = nextRank.cost();
        // The filled part uses "&a" and the rest uses "&7"; these are returned as raw "&" colour
        // codes.
        return RankProgressBar.getProgressBar(balance, cost, "&a", "&7");
      }

      case "prestige_progress_percent": {
        RankManager rankManager = plugin.getRankManager();

        String currentRank = rankManager.getPlayerRank(uuid);
        RankManager.Rank nextRank = rankManager.getNextRank(currentRank);

        // Prestige progress stays at "0%" as long as a next rank exists.
        if (nextRank != null)
          return "0%";

        PrestigeManager prestigeManager = plugin.getPrestigeManager();

        String currentPrestige = prestigeManager.getPlayerPrestige(uuid);
        PrestigeManager.PrestigeRank nextPrestige = prestigeManager.getNextPrestige(currentPrestige);

        if (nextPrestige == null) {
          return "100%";
        }

        double balance = VaultHook.getBalance(p);

        double cost = nextPrestige.cost();
        return RankProgressBar.getProgressPercent(balance, cost) + "%";
      }

      case "prestige_progress_bar": {
        RankManager rankManager = plugin.getRankManager();

        String currentRank = rankManager.getPlayerRank(uuid);
        RankManager.Rank nextRank = rankManager.getNextRank(currentRank);

        if (nextRank != null) {
          // Before the final rank, a fixed all-grey bar of ten segments is shown.
          return "&7[&7▰▰▰▰▰▰▰▰▰▰&7]";
        }

        PrestigeManager prestigeManager = plugin.getPrestigeManager();

        String currentPrestige = prestigeManager.getPlayerPrestige(uuid);
        PrestigeManager.PrestigeRank nextPrestige = prestigeManager.getNextPrestige(currentPrestige);

        // No next prestige means the top prestige, shown in aqua as "&bMAX" rather than the rank
        // bar's green "&aMAX".
        if (nextPrestige == null) {
          return "&bMAX";
        }

        double balance = VaultHook.getBalance(p);

        double cost = nextPrestige.cost();
        return RankProgressBar.getProgressBar(balance, cost, "&b", "&7");
      }

      // --- Gang Placeholders ---
      case "gang_name": {
        // The gang name is only resolved for online players, through the name-returning getGang
        // lookup; a null or empty name shows "None".
        if (!(p instanceof Player))
          return "None";
        Player player = (Player) p;

        String gang = plugin.getGangManager().getGang(player.getUniqueId());
        return gang != null && !gang.isEmpty() ? gang : "None";
      }

      case "corruptedbalance":
        long saldo = plugin.getCorruptedBalanceManager().getPlayerBalance(uuid);
        return formatNumber(saldo);

      case "gang_bank": {
        // These gang placeholders look the gang up by UUID with getPlayerGang, so they also
        // resolve for offline players. They mirror the bank, members and leader values of the
        // "gang" hook.
        Gang gang = plugin.getGangManager().getPlayerGang(uuid);

        if (gang == null)
          return "0";

        String gangKey = plugin.getGangManager().getGangKey(gang);
        long bal = plugin.getCorruptedBalanceManager().getGangBalance(gangKey);
        return formatNumber(bal);
      }

      case "gang_members": {
        Gang gang = plugin.getGangManager().getPlayerGang(uuid);

        if (gang == null)
          return "0";

        return String.valueOf(gang.getMembers().size());
      }

      case "gang_leader": {
        Gang gang = plugin.getGangManager().getPlayerGang(uuid);

        if (gang == null || gang.getLeader() == null)
          return "None";

        // The leader's name may be null for a UUID with no known name, which gives "Unknown".
        String leaderName = Bukkit.getOfflinePlayer(gang.getLeader()).getName();
        return leaderName != null ? leaderName : "Unknown";
      }
    }

    // Any params not matched above reach here and return null, which PlaceholderAPI treats as an
    // unhandled placeholder.
    return null;
  }

  private String formatNumber(long number) {
    // Thresholds are checked from largest down, so 1,234,567 takes the "m" branch and 1.234567
    // formats as "1.2m". A whole value like 5,000 gives "5.0k", and the ".0" is stripped to leave
    // "5k".
    if (number >= 1_000_000_000)
      return String.format(Locale.ROOT, "%.1fb", number / 1_000_000_000.0).replace(".0", "");
    if (number >= 1_000_000)
      return String.format(Locale.ROOT, "%.1fm", number / 1_000_000.0).replace(".0", "");
    if (number >= 1_000)
      return String.format(Locale.ROOT, "%.1fk", number / 1_000.0).replace(".0", "");
    return String.valueOf(number);
  }

  private String formatMultiplier(double multi) {
    // multi % 1 == 0 detects whole values, so 3.0 shows as "3x" while 1.5 shows as "1.50x".
    if (multi % 1 == 0)
      return String.format("%.0fx", multi);
    return String.format("%.2fx", multi);
  }
}
