/*
 * Keeps a player's gang-plot privileges in step with where they stand in the gang world. Both
 * movement and teleport events lead to handleRegionCheck, which finds the first gang home whose
 * region contains the player. Inside one, it grants flight and fits a per-player world border to
 * that plot. Outside any plot, or outside the gang world, resetPlayer clears the border and takes
 * back flight. The activeFlightPlayers set links the two, so flight is only revoked for players
 * this listener granted it to. A fall to the gang world's minimum height is handled before any
 * region check.
 */
package me.welvozo.trustPrisonCore.gangs;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import me.welvozo.trustPrisonCore.TrustPrisonCore;
import me.welvozo.trustPrisonCore.utils.MessageUtils;

import org.bukkit.Bukkit;
import org.bukkit.WorldBorder;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class GangRegionListener implements Listener {

    private final TrustPrisonCore plugin;
    /**
     * Holds the UUIDs of players whose flight handleRegionCheck switched on. An entry is added
     * only when allowFlight was false beforehand, so flight granted by other means is never
     * recorded here and never revoked by resetPlayer.
     */
    private final Set<UUID> activeFlightPlayers = new HashSet<>();

    public GangRegionListener(TrustPrisonCore plugin) {
        this.plugin = plugin;
        // Registration happens on construction, so creating the object is enough for its handlers
        // to fire.
        Bukkit.getPluginManager().registerEvents(this, plugin);
    }

    // --- MOVEMENT INTERCEPTOR ---
    @EventHandler()
    public void onMove(PlayerMoveEvent event) {
        Player player = event.getPlayer();

        if (player.getWorld().equals(plugin.getGangHomeManager().getGangWorld())) {
            // A player at or below the world's minimum height is sent to the spawn of the plot
            // they are over. Failing that, they go to their own gang's home, and failing that, to
            // the spawn of the first loaded world. The region check is skipped for that event.
            if (player.getLocation().getY() <= player.getWorld().getMinHeight()) {

                GangHome home = plugin.getGangHomeManager().getAllHomes().stream()
                        .filter(h -> plugin.getGangHomeManager().isInsideRegion(player.getLocation(), h))
                        .findFirst()
                        .orElse(null);

                if (home == null) {
                    Gang playerGang = plugin.getGangManager().getPlayerGang(player.getUniqueId());
                    if (playerGang != null) {
                        String gangKey = plugin.getGangManager().getGangKey(playerGang);
                        home = plugin.getGangHomeManager().getHome(gangKey);
                    }
                }

                if (home != null) {
                    player.teleport(home.getSpawn());
                    player.sendMessage(MessageUtils.get(player, "gang.gang-void-fall"));
                } else {
                    player.teleport(Bukkit.getWorlds().get(0).getSpawnLocation());
                    player.sendMessage(MessageUtils.get(player, "gang.gang-fly-bypass-disable"));
                }
                return;
            }
        }
        handleRegionCheck(player);
    }

    // --- TELEPORT MONITOR ---
    @EventHandler()
    public void onTeleport(PlayerTeleportEvent event) {
        // The check is deferred one tick because PlayerTeleportEvent fires before the player is
        // moved, so checking now would read the old location.
        Bukkit.getScheduler().runTaskLater(plugin, () -> {
            handleRegionCheck(event.getPlayer());
        }, 1L);
    }

    public void handleRegionCheck(Player player) {
        GangHomeManager homeManager = plugin.getGangHomeManager();

        if (!player.getWorld().equals(homeManager.getGangWorld())) {
            resetPlayer(player);
            return;
        }

        GangHome insideHome = homeManager.getAllHomes().stream()
                .filter(h -> homeManager.isInsideRegion(player.getLocation(), h))
                .findFirst()
                .orElse(null);

        if (insideHome != null) {
            // 1. Handle Flight Toggle
            boolean flightEnabled = plugin.getGangSettings().getBoolean("Gang_Homes.Plot.Fly_Enabled", true);
            boolean hasFlyBypass = player.hasPermission("trustprison.gangs.fly.bypass");

            // Players holding the fly bypass permission are not given plot flight here.
            if (flightEnabled && !hasFlyBypass) {
                if (!player.getAllowFlight()) {
                    player.setAllowFlight(true);
                    if (activeFlightPlayers.add(player.getUniqueId())) {
                        player.sendMessage(MessageUtils.get(player, "gang.gang-island-flight-enable"));
                    }
                }
            }

            // 2. Handle Border Toggle
            boolean borderEnabled = plugin.getGangSettings().getBoolean("Gang_Homes.Plot.Barrier_Walls", true);
            boolean hasBorderBypass = player.hasPermission("trustprison.gangs.border.bypass");

            // The border is rebuilt on each check. A plot of size 100 centred on its home centre
            // gives a border 100 blocks wide, which warns players within 5 blocks or 3 seconds of
            // its edge.
            if (borderEnabled && !hasBorderBypass) {
                // Per-player border around the plot the player is standing in
                WorldBorder border = Bukkit.createWorldBorder();
                border.setCenter(insideHome.getCenter());
                border.setSize(insideHome.getSize());
                border.setWarningDistance(5);
                border.setWarningTime(3);

                player.setWorldBorder(border);
            }
        } else {
            resetPlayer(player);
        }
    }

    private void resetPlayer(Player player) {
        // Passing null returns the player to the world's own border.
        player.setWorldBorder(null);

        boolean hadGangGrantedFlight = activeFlightPlayers.remove(player.getUniqueId());

        if (hadGangGrantedFlight && !player.hasPermission("trustprison.gangs.fly.bypass")) {
            if (player.getAllowFlight() || player.isFlying()) {
                player.setAllowFlight(false);
                player.setFlying(false);
                player.sendMessage(MessageUtils.get(player, "gang.gang-fly-bypass-disable"));
            }
        }
    }
}
