// Stand-in for the PlaceholderAPI API (stubs/): only what TrustPrisonCore calls; not the real PlaceholderAPI.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;
import org.bukkit.OfflinePlayer;

/** The registry of expansions; "%id_params%" goes to the expansion "id" with "params" ("%id%": params ""). */
public final class PlaceholderAPI {
    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%\\s]+)%");
    private static final Map<String, PlaceholderExpansion> EXPANSIONS = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return EXPANSIONS.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    public static void unregisterAll() { EXPANSIONS.clear(); }

    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            String body = m.group(1);
            int cut = body.indexOf('_');
            PlaceholderExpansion e = EXPANSIONS.get((cut < 0 ? body : body.substring(0, cut)).toLowerCase());
            String value = e == null ? null : e.onRequest(player, cut < 0 ? "" : body.substring(cut + 1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? m.group() : value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
