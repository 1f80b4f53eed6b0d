// Stand-in server (stubs/): a player who is not known in this run (maybe from usercache.yml); not the real server.
package standin;

import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

public record StandInOfflinePlayer(String getName, UUID getUniqueId, long getLastPlayed)
        implements OfflinePlayer {
    @Override public boolean isOnline() { return false; }

    @Override public Player getPlayer() { return null; }
}
