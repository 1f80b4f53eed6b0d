/*
 * Holds one gang's home plot: the lowercase gang key, a center that is fixed once built, and a
 * plot size and spawn point that can both be replaced. GangHomeManager creates, stores, saves and
 * reads these objects.
 */
package me.welvozo.trustPrisonCore.gangs;

import org.bukkit.Location;

public class GangHome {
    private final String gangId;
    private final Location center;
    private int size;
    private Location spawn;

    public GangHome(String gangId, Location center, int size, Location spawn) {
        this.gangId = gangId;
        this.center = center;
        this.size = size;
        this.spawn = spawn;
    }

    public String getGangId() { return gangId; }
    public Location getCenter() { return center; }
    public int getSize() { return size; }
    public void setSize(int size) { this.size = size; }
    public Location getSpawn() { return spawn; }
    public void setSpawn(Location spawn) { this.spawn = spawn; }
}
