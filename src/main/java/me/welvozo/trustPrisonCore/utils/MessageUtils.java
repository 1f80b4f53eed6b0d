/*
 * Loads per-language message files from the plugin's messages folder into a static cache and turns
 * message keys into coloured chat text. init must run first because every lookup reads the static
 * plugin reference, and reloadMessages rebuilds the cache. A player lookup picks the language
 * stored for that player, then the configured server language, then English. The get variants add
 * the file's prefix and substitute placeholders written as %key% or {key}.
 */
package me.welvozo.trustPrisonCore.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class MessageUtils {
    private static TrustPrisonCore plugin;
    /**
     * Keyed by the language code taken from the file name. reloadMessages clears it before
     * refilling it.
     */
    private static final Map<String, org.bukkit.configuration.file.FileConfiguration> cachedLanguages = new HashMap<>();

    public static void init(TrustPrisonCore core) {
        plugin = core;
        reloadMessages();
    }

    public static void reloadMessages() {
        cachedLanguages.clear();

        File messagesFolder = new File(plugin.getDataFolder(), "messages");
        if (!messagesFolder.exists()) {
            messagesFolder.mkdirs();
        }

        File[] files = messagesFolder.listFiles();
        // listFiles gives null when the folder cannot be read. The cache then stays empty, so
        // lookups fall through to getDefaultLang.
        if (files == null) return;

        for (File file : files) {
            if (file.getName().startsWith("messages_") && file.getName().endsWith(".yml")) {
                // File name to code: messages_de.yml becomes de.
                String lang = file.getName().replace("messages_", "").replace(".yml", "");
                cachedLanguages.put(lang, YamlConfiguration.loadConfiguration(file));
            }
        }
    }

    public static String get(Player player, String path) {
        FileConfiguration langFile = getPlayerLangFile(player != null ? player.getUniqueId() : null);
        // The prefix comes from the same language file as the message. A missing or empty prefix
        // uses the built-in tag.
        String prefix = colorize(safe(langFile.getString("prefix"), "&c&lTPC &7\u00bb &f"));
        // The fallback text names the key, so a missing entry shows up in chat instead of as a
        // blank line.
        String message = safe(langFile.getString(path), "Message not found: " + path);
        return colorize(prefix + message);
    }

    public static String get(Player player, String path, String defaultValue) {
        FileConfiguration langFile = getPlayerLangFile(player != null ? player.getUniqueId() : null);
        String prefix = colorize(safe(langFile.getString("prefix"), "&c&lTPC &7\u00bb &f"));
        String message = safe(langFile.getString(path), defaultValue);
        return colorize(prefix + message);
    }

    public static String get(Player player, String path, String placeholder, String value) {
        // Values are substituted after colouring, so '&' codes inside value stay untranslated.
        // Both the %name% and {name} forms are replaced.
        return get(player, path).replace("%" + placeholder + "%", value)
                .replace("{" + placeholder + "}", value);
    }

    public static String get(Player player, String path, Map<String, String> placeholders) {
        // replacePlaceholders colours the text again after substitution, so '&' codes inside
        // placeholder values are translated here, unlike the single-placeholder form.
        return replacePlaceholders(get(player, path), placeholders);
    }

    /**
     * Raw variants skip the prefix. This form reads the default English file whatever the player's
     * language.
     */
    public static String getRaw(String path) {
        return colorize(safe(getDefaultLang().getString(path), "Message not found: " + path));
    }

    public static String getRaw(Player player, String path) {
        FileConfiguration langFile = getPlayerLangFile(player != null ? player.getUniqueId() : null);
        return colorize(safe(langFile.getString(path), "Message not found: " + path));
    }

    public static String getRaw(Player player, String path, String defaultValue) {
        FileConfiguration langFile = getPlayerLangFile(player != null ? player.getUniqueId() : null);
        return colorize(safe(langFile.getString(path), defaultValue));
    }

    public static String getRaw(String path, String defaultValue) {
        return colorize(safe(getDefaultLang().getString(path), defaultValue));
    }

    public static String getPrefix() {
        return colorize(safe(getDefaultLang().getString("prefix"), "&c&lTPC &7\u00bb &f"));
    }

    public static FileConfiguration getDefaultMessages() {
        return getDefaultLang();
    }

    private static FileConfiguration getPlayerLangFile(UUID uuid) {
        String lang = null;
        if (uuid != null) {
            lang = plugin.getDataConfig().getString("player-data." + uuid + ".language");
        }
        // A stored language with no loaded file is ignored, as is a missing entry. The server's
        // configured language is used instead, or "en" when that is unset.
        if (lang == null || !cachedLanguages.containsKey(lang)) {
            lang = safe(plugin.getConfig().getString("language"), "en");
        }
        // If even that language is not cached, English is used.
        return cachedLanguages.getOrDefault(lang, getDefaultLang());
    }

    private static FileConfiguration getDefaultLang() {
        FileConfiguration en = cachedLanguages.get("en");
        // Without a cached English file, the bundled copy is written to disk if absent and loaded
        // fresh. That copy is not put in the cache, so the file is reloaded on each call until a
        // reload picks it up.
        if (en != null) return en;

        File messagesFolder = new File(plugin.getDataFolder(), "messages");
        File enFile = new File(messagesFolder, "messages_en.yml");
        if (!enFile.exists()) {
            try {
                // Passing false means an existing file is never overwritten. Failures to extract
                // the resource are ignored here.
                plugin.saveResource("messages/messages_en.yml", false);
            } catch (Exception ignored) {}
        }

        return YamlConfiguration.loadConfiguration(enFile);
    }

    public static String colorize(String message) {
        // Null becomes an empty string, so callers never receive null from this method.
        if (message == null) return "";
        return ChatColor.translateAlternateColorCodes('&', message);
    }

    public static String replacePlaceholders(String message, Map<String, String> placeholders) {
        if (message == null) return "";
        if (placeholders == null || placeholders.isEmpty()) return colorize(message);

        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            message = message.replace("%" + key + "%", value);
            message = message.replace("{" + key + "}", value);
        }

        return colorize(message);
    }

    public static void sendFormattedList(Player player, String path, Map<String, String> placeholders) {
        FileConfiguration langFile = getPlayerLangFile(player != null ? player.getUniqueId() : null);
        // An absent key sends nothing at all, unlike get, which reports the missing key.
        if (!langFile.contains(path)) return;

        for (String line : langFile.getStringList(path)) {
            // Placeholders are substituted and colour codes translated for each line on its own.
            String formatted = replacePlaceholders(line, placeholders);
            player.sendMessage(formatted);
        }
    }

    private static String safe(String value, String def) {
        // Empty strings count as missing, so a key set to an empty value in a language file falls
        // back to the default text.
        return (value != null && !value.isEmpty()) ? value : def;
    }
}
