// Stand-in server (stubs/): the plug-in named "PlaceholderAPI" whose registry is me.clip.placeholderapi.PlaceholderAPI; not the real one.
package standin;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.plugin.java.JavaPlugin;

public final class StandInPlaceholderAPI extends JavaPlugin {
    @Override
    public void onDisable() { PlaceholderAPI.unregisterAll(); }
}
