/*
 * Routes chat for players who have toggled gang chat. onChat cancels the public message, and
 * sendGangMessage rebuilds it from the gang settings' format and sends it to each online member of
 * the sender's gang. The toggle state lives in GangCommandRouter, while gang membership and roles
 * come from GangManager.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class GangChatListener implements Listener {

    private final TrustPrisonCore plugin;
    private final GangManager gangManager;
    private final GangCommandRouter commandRouter;

    public GangChatListener(TrustPrisonCore plugin, GangManager gangManager, GangCommandRouter router) {
        this.plugin = plugin;
        this.gangManager = gangManager;
        this.commandRouter = router;
    }

    /**
     * Formats and sends a gang-only message using the format from the gang settings
     */
    public void sendGangMessage(Player sender, String message) {
        Gang gang = gangManager.getPlayerGang(sender.getUniqueId());
        if (gang == null) {
            sender.sendMessage(MessageUtils.get(sender, "gang.not-in"));
            return;
        }

        String role = gangManager.getRole(sender.getUniqueId(), gang);
        String coloredRole = getColoredRole(role);

        FileConfiguration cfg = plugin.getGangSettings();
        // Placeholders are replaced before color codes are translated, so '&' codes in the role
        // prefix, the name or the message text all become colors.
        String format = cfg.getString("Gang_Chat.Default_Prefix", "&6{role} {username} &7> &f{message}");
        format = format.replace("{role}", coloredRole)
                       .replace("{username}", sender.getName())
                       .replace("{message}", message);

        String finalMsg = ChatColor.translateAlternateColorCodes('&', format);

        // Offline members are skipped, and the message is not kept for them.
        for (UUID member : gang.getMembers()) {
            Player online = Bukkit.getPlayer(member);
            if (online != null && online.isOnline()) {
                online.sendMessage(finalMsg);
            }
        }
    }

    /**
     * Returns colored chat prefix based on role from the gang settings
     */
    private String getColoredRole(String role) {
        FileConfiguration cfg = plugin.getGangSettings();
        String path = "Gang_Ranks." + role + ".ChatColor";
        // The configured value is the whole prefix, not just a color. A rank without one shows as
        // a gray bracketed label, e.g. "&7[Leader]".
        String color = cfg.getString(path, "&7[" + role + "]");
        return ChatColor.translateAlternateColorCodes('&', color);
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        // Only players whose gang chat is toggled are diverted; everyone else chats publicly as
        // normal.
        if (commandRouter.isChatToggled(player.getUniqueId())) {
            // Cancelling stops the message from reaching public chat, and the gang copy is sent
            // instead.
            event.setCancelled(true);
            sendGangMessage(player, event.getMessage());
        }
    }
}
