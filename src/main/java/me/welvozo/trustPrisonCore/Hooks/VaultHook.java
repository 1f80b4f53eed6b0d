package me.welvozo.trustPrisonCore.Hooks;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Vault Hook
 *
 * Zajistuje propojeni s Vault pluginem
 * Umoznuje praci s penezni a prefixy
 */
public class VaultHook {
    private static Economy economy = null;
    private static Chat chat = null;

    /**
     * Inicializuje Vault hook
     *
     * @return true pokud Vault je dostupny
     */
    public static boolean setupVault() {
        if (Bukkit.getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }

        // Setup economy
        RegisteredServiceProvider<Economy> economyProvider =
                Bukkit.getServicesManager().getRegistration(Economy.class);
        if (economyProvider != null) {
            economy = economyProvider.getProvider();
        }

        // Setup chat
        RegisteredServiceProvider<Chat> chatProvider =
                Bukkit.getServicesManager().getRegistration(Chat.class);
        if (chatProvider != null) {
            chat = chatProvider.getProvider();
        }

        return economy != null;
    }

    // ==================== Economy ====================

    /**
     * Ziska zustatek hrace
     *
     * @param player Hrac
     * @return Zustatek
     */
    public static double getBalance(Player player) {
        if (economy == null || player == null) return 0;
        return economy.getBalance(player);
    }

    public static double getBalance(OfflinePlayer player) {
        if (economy == null || player == null) return 0;
        return economy.getBalance(player);
    }

    /**
     * Odebere hraci penize
     *
     * @param player Hrac
     * @param amount Castka
     */
    public static void withdraw(Player player, double amount) {
        if (economy == null || player == null) return;
        economy.withdrawPlayer(player, amount);
    }

    public static void withdraw(OfflinePlayer player, double amount) {
        if (economy == null || player == null) return;
        economy.withdrawPlayer(player, amount);
    }

    /**
     * Prida hraci penize
     *
     * @param player Hrac
     * @param amount Castka
     */
    public static void deposit(Player player, double amount) {
        if (economy == null || player == null) return;
        economy.depositPlayer(player, amount);
    }

    public static void deposit(OfflinePlayer player, double amount) {
        if (economy == null || player == null) return;
        economy.depositPlayer(player, amount);
    }

    // ==================== Chat ====================

    /**
     * Ziska prefix hrace
     *
     * @param player Hrac
     * @return Prefix
     */
    public static String getPrefix(Player player) {
        if (chat == null || player == null) return "";
        return chat.getPlayerPrefix(player);
    }

    public static String getPrefix(OfflinePlayer player) {
        if (chat == null || player == null) return "";
        return player.isOnline() ? chat.getPlayerPrefix(player.getPlayer()) : "";
    }

    // ==================== Gettery ====================

    /**
     * Vraci zda je Vault dostupny
     */
    public static boolean isEconomyEnabled() {
        return economy != null;
    }

    public static boolean isChatEnabled() {
        return chat != null;
    }

    /**
     * Vraci Vault Chat objekt
     */
    public static Chat getChat() {
        return chat;
    }
}
