/*
 * Turns a player's extra broken blocks into tokens straight away and adds them to a
 * caller-supplied summary map. A static per-player counter is shared by both methods.
 */
package me.welvozo.trustPrisonCore.Pickaxe;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TokenSystem.TokenManager;

import org.bukkit.entity.Player;

public class TokenFinderUtils {

    private static final Map<UUID, Integer> extraBlockCount = new HashMap<>();

    public static void trackExtraBlocksBroken(Player player, int amount, TokenManager tokenManager, Map<UUID, Integer> tokenSummaryMap) {
        UUID uuid = player.getUniqueId();
        int current = extraBlockCount.getOrDefault(uuid, 0) + amount;
        extraBlockCount.put(uuid, current);

        // The counter holds only this call's amount here, because the previous call reset it to
        // zero. An amount of 4 gives 4 tokens and adds 4 to the summary.
        tokenManager.addTokens(player, current);
        tokenSummaryMap.put(uuid, tokenSummaryMap.getOrDefault(uuid, 0) + current);

        extraBlockCount.put(uuid, 0);
    }

    public static int getAndClearExtraBlockCount(Player player) {
        UUID uuid = player.getUniqueId();
        Integer count = extraBlockCount.remove(uuid);
        return count != null ? count : 0;
    }
}
