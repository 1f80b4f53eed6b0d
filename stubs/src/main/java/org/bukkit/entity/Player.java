// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.WorldBorder;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.plugin.Plugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import standin.Output;

/** A player the server keeps for the whole run (online or not); what reaches it prints as "[Name] ...". */
public class Player implements HumanEntity, OfflinePlayer, CommandSender {
    private final String name;
    private final UUID uuid;
    private final PlayerInventory inventory;
    private final PersistentDataContainer data = new PersistentDataContainer();
    private final Map<String, List<MetadataValue>> metadata = new ConcurrentHashMap<>();
    private final List<PermissionAttachment> attachments = new CopyOnWriteArrayList<>();
    private final PermissionAttachment consoleAttachment = new PermissionAttachment(null, this);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private final InventoryView craftingView;
    private String displayName;
    private Location location;
    private InventoryView openView;
    private WorldBorder worldBorder;
    private GameMode gameMode = GameMode.SURVIVAL;
    private volatile boolean online;
    private boolean op, sneaking, allowFlight, flying;
    private long lastPlayed;
    private int teleports;

    public Player(String name) {
        this.name = name;
        this.uuid = offlineUUID(name);
        this.displayName = name;
        this.inventory = new PlayerInventory(this);
        this.craftingView = new InventoryView(Bukkit.createInventory(this, 5, "Crafting"), inventory, this, "Crafting");
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUUID(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    // --- identity and state ---
    @Override public String getName() { return name; }

    @Override public UUID getUniqueId() { return uuid; }

    public String getDisplayName() { return displayName; }

    public void setDisplayName(String displayName) { this.displayName = displayName == null ? name : displayName; }

    @Override public boolean isOnline() { return online; }

    /** Set by the server on join and quit. */
    public void setOnline(boolean online) {
        this.online = online;
        lastPlayed = System.currentTimeMillis();
    }

    @Override public Player getPlayer() { return online ? this : null; }

    @Override public long getLastPlayed() { return lastPlayed; }

    public boolean isSneaking() { return sneaking; }

    public void setSneaking(boolean sneaking) { this.sneaking = sneaking; }

    public GameMode getGameMode() { return gameMode; }

    public boolean getAllowFlight() { return allowFlight; }

    public void setAllowFlight(boolean allow) {
        allowFlight = allow;
        if (!allow) flying = false;
    }

    public boolean isFlying() { return flying; }

    public void setFlying(boolean flying) {
        if (flying && !allowFlight) throw new IllegalArgumentException("Cannot make player fly if getAllowFlight() is false");
        this.flying = flying;
    }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public void setWorldBorder(WorldBorder border) { worldBorder = border; }

    public PersistentDataContainer getPersistentDataContainer() { return data; }

    // --- location ---
    @Override public Location getLocation() { return location == null ? null : location.clone(); }

    @Override public World getWorld() { return location == null ? null : location.getWorld(); }

    /** Places the player without any event (join, move, respawn). */
    public void setLocation(Location location) { this.location = location.clone(); }

    /** Counts teleports, so a move handler that teleports the player wins over the move. */
    public int getTeleportCount() { return teleports; }

    public boolean teleport(Location to) { return teleport(to, TeleportCause.PLUGIN); }

    public boolean teleport(Location to, TeleportCause cause) {
        PlayerTeleportEvent event = new PlayerTeleportEvent(this, getLocation(), to.clone(), cause);
        Bukkit.getPluginManager().callEvent(event);
        if (event.isCancelled() || event.getTo() == null) return false;
        // The real server also closes an open menu on teleport; here openView stays as it was.
        location = event.getTo().clone();
        teleports++;
        return true;
    }

    // --- messages ---
    @Override public void sendMessage(String message) { Output.send("[" + name + "] ", message); }

    /**
     * Fade-in, stay and fade-out times are ignored here; only the text is printed.
     */
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        Output.send("[" + name + " title] ", (title == null ? "" : title) + " | " + (subtitle == null ? "" : subtitle));
    }

    public void resetTitle() {}

    public void sendActionBar(Component message) {
        Output.send("[" + name + " actionbar] ", LegacyComponentSerializer.legacySection().serialize(message));
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        // Only the sound is printed; location, volume and pitch are ignored here.
        Output.line("[" + name + " sound] " + sound);
    }

    // --- inventories ---
    @Override public PlayerInventory getInventory() { return inventory; }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        // No InventoryCloseEvent or InventoryOpenEvent is fired here, unlike Bukkit, so listeners
        // can neither see nor cancel the switch.
        closeInventory();
        openView = new InventoryView(inventory, this.inventory, this, inventory.getTitle());
        Output.line("[" + name + " opens] " + inventory.getTitle() + " (" + inventory.getSize() + ")");
        return openView;
    }

    /** The open menu, or the player's own inventory view when none is open. */
    @Override public InventoryView getOpenInventory() { return openView != null ? openView : craftingView; }

    @Override public void closeInventory() { openView = null; }

    public boolean hasMenuOpen() { return openView != null; }

    public void updateInventory() {}

    // --- potion effects ---
    public boolean addPotionEffect(PotionEffect effect) {
        // A new effect always replaces one of the same type and never runs out here; Bukkit merges
        // it with a present effect as the game does.
        effects.put(effect.getType(), effect);
        return true;
    }

    public void removePotionEffect(PotionEffectType type) { effects.remove(type); }

    public boolean hasPotionEffect(PotionEffectType type) { return effects.containsKey(type); }

    // --- metadata ---
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = metadata.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        list.removeIf(v -> v.getOwningPlugin() == value.getOwningPlugin());
        list.add(value);
    }

    public List<MetadataValue> getMetadata(String key) { return new ArrayList<>(metadata.getOrDefault(key, List.of())); }

    public boolean hasMetadata(String key) { return !metadata.getOrDefault(key, List.of()).isEmpty(); }

    // --- permissions ---
    @Override public boolean isOp() { return op; }

    public void setOp(boolean op) { this.op = op; }

    public PermissionAttachment addAttachment(Plugin plugin) {
        PermissionAttachment attachment = new PermissionAttachment(plugin, this);
        attachments.add(attachment);
        return attachment;
    }

    public boolean removeAttachment(PermissionAttachment attachment) {
        if (!attachments.remove(attachment)) throw new IllegalArgumentException("Given attachment is not part of Permissible object " + this);
        return true;
    }

    /** The attachment the console's "perm" line writes to; it wins over the plug-ins' attachments. */
    public PermissionAttachment getConsoleAttachment() { return consoleAttachment; }

    /**
     * Empty because hasPermission rebuilds the effective set on each call.
     */
    public void recalculatePermissions() {}

    /** Attachments first, else the plugin.yml default (true, false, op, not op); an undeclared node is op-only. */
    @Override
    public boolean hasPermission(String node) {
        Boolean set = effectivePermissions().get(node.toLowerCase());
        if (set != null) return set;
        Map<String, Object> declared = Bukkit.getPluginManager().getPermission(node);
        return declared == null ? op : defaultFor(declared.get("default"));
    }

    private boolean defaultFor(Object value) {
        return switch (String.valueOf(value).toLowerCase().replace("_", " ")) {
            case "true" -> true;
            case "false" -> false;
            // "notoperator", "!admin" and "notadmin", which Bukkit reads as not-op, fall to the
            // default branch here and follow op.
            case "not op", "notop", "!op", "!operator" -> !op;
            default -> op;
        };
    }

    private Map<String, Boolean> effectivePermissions() {
        Map<String, Boolean> out = new LinkedHashMap<>();
        Bukkit.getPluginManager().getPermissions().forEach((node, section) -> {
            if (defaultFor(section.get("default"))) put(out, node, true, 0);
        });
        List<PermissionAttachment> all = new ArrayList<>(attachments);
        all.add(consoleAttachment);
        for (PermissionAttachment a : all) a.getPermissions().forEach((node, value) -> put(out, node, value, 0));
        return out;
    }

    /** Sets a node and, as Bukkit does, its plugin.yml children (inverted when the parent is false). */
    private void put(Map<String, Boolean> out, String node, boolean value, int depth) {
        out.put(node.toLowerCase(), value);
        Map<String, Object> declared = Bukkit.getPluginManager().getPermission(node);
        if (declared == null || depth > 16) return;
        Object children = declared.get("children");
        if (children instanceof Map<?, ?> m) m.forEach((c, v) -> put(out, String.valueOf(c), value == Boolean.TRUE.equals(v), depth + 1));
        else if (children instanceof List<?> l) l.forEach(c -> put(out, String.valueOf(c), value, depth + 1));
    }

    @Override public String toString() { return "Player{name=" + name + "}"; }
}
