/*
 * Captures one chat message from a player and passes it to a stored callback. awaitInput registers
 * the callback, and the player's next chat message is cancelled and removed from the map. The
 * callback then runs on the main server thread. The map is concurrent because the chat event fires
 * off the main thread while registration and cancellation can happen elsewhere.
 */
package me.welvozo.trustPrisonCore.utils;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatInputManager implements Listener {

    private static ChatInputManager instance;
    private final Map<UUID, BiConsumer<Player, String>> awaitingInputs = new ConcurrentHashMap<>();

    public ChatInputManager(TrustPrisonCore plugin) {
        Bukkit.getPluginManager().registerEvents(this, plugin);
        instance = this;
    }

    public static ChatInputManager getInstance() {
        return instance;
    }

    /**
     * Waits for a single chat input from the player.
     */
    public void awaitInput(Player player, BiConsumer<Player, String> callback) {
        // put replaces any callback still pending for this player, so only the latest request
        // receives the input.
        awaitingInputs.put(player.getUniqueId(), callback);
        player.sendMessage(ChatColor.GRAY + "Please type your input in chat...");
    }

    /**
     * Cancels any pending input wait for a player.
     */
    public void cancelInput(Player player) {
        awaitingInputs.remove(player.getUniqueId());
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();

        // Players with no pending input chat normally and their message is broadcast.
        if (!awaitingInputs.containsKey(uuid)) return;

        event.setCancelled(true); // Prevent message from broadcasting

        // Removing the callback makes it one-shot. A null result means cancelInput removed it
        // after the containsKey check, and the message stays cancelled.
        BiConsumer<Player, String> callback = awaitingInputs.remove(uuid);
        if (callback == null) return; // cancelled meanwhile
        // AsyncPlayerChatEvent runs off the main thread, so the callback is deferred to a
        // main-thread task where it can use the Bukkit API.
        Bukkit.getScheduler().runTask(TrustPrisonCore.getInstance(), () -> {
            callback.accept(player, event.getMessage());
        });
    }
}
