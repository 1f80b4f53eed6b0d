// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit;

/** A plain border value (the stand-in server keeps one per world and one per player). */
public class WorldBorder {
    private Location center;
    private double size = 6.0E7;
    private int warningDistance = 5, warningTime = 15;

    public Location getCenter() { return center == null ? null : center.clone(); }
    public void setCenter(Location center) { this.center = center == null ? null : center.clone(); }
    public void setCenter(double x, double z) { setCenter(new Location(null, x, 0, z)); }
    public double getSize() { return size; }
    public void setSize(double size) { this.size = size; }
    public void setWarningDistance(int distance) { this.warningDistance = distance; }
    public void setWarningTime(int seconds) { this.warningTime = seconds; }
}
