/*
 * Puts the colourized prefix of the player's rank in front of the chat format. It runs after
 * lower-priority listeners and only for chat that is still uncancelled.
 */
package me.welvozo.trustPrisonCore.rankup;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatFormatter implements Listener {

    private final RankManager rankManager;

    public ChatFormatter(RankManager rankManager, TrustPrisonCore plugin) {
        this.rankManager = rankManager;
    }

    // Runs after the other chat listeners and skips chat they cancelled (gang chat, chat input)
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onChat(AsyncPlayerChatEvent event) {
        RankManager.Rank rank = rankManager.getRank(rankManager.getPlayerRank(event.getPlayer()));
        if (rank == null || rank.prefix() == null) return;
        // Changing the format rather than the message leaves the format's existing sender and
        // message placeholders in place, with the prefix and one space before them.
        event.setFormat(MessageUtils.colorize(rank.prefix()) + " " + event.getFormat());
    }
}
