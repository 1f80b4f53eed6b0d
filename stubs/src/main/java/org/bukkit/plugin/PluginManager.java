// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/** Plug-ins, their permissions from plugin.yml, and event dispatch by exact event class. */
public class PluginManager {
    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler meta, long seq) {}

    private final List<Plugin> plugins = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<Handler>> handlers = new HashMap<>();
    private final Map<String, Map<String, Object>> permissions = new ConcurrentHashMap<>();
    private long seq;

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        for (Plugin p : plugins) if (p.getName().equals(name)) return p;
        return null;
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getDescription().getFullName(), t);
            disablePlugin(plugin);
        }
    }

    /** onDisable, then its listeners, tasks and services go (also when called from its own onEnable). */
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getDescription().getFullName());
        ((JavaPlugin) plugin).setEnabled(false);
        try {
            plugin.onDisable();
        } catch (Throwable t) {
            plugin.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getDescription().getFullName(), t);
        }
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        synchronized (handlers) {
            for (List<Handler> list : handlers.values()) list.removeIf(h -> h.plugin() == plugin);
        }
    }

    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // This stub registers listeners for a disabled plugin too, whereas Bukkit throws
        // IllegalPluginAccessException for them.
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        synchronized (handlers) {
            for (Method m : methods) {
                EventHandler meta = m.getAnnotation(EventHandler.class);
                // In this stub an @EventHandler method with the wrong signature is skipped
                // silently, whereas Bukkit logs an error naming it.
                if (meta == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                        || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
                m.setAccessible(true);
                handlers.computeIfAbsent(m.getParameterTypes()[0], k -> new ArrayList<>())
                        .add(new Handler(plugin, listener, m, meta, seq++));
            }
        }
    }

    /** Runs the handlers of exactly this event class: by priority, then registration order. */
    public void callEvent(Event event) {
        // There is no thread check here, whereas Bukkit throws IllegalStateException when an
        // asynchronous event is called from the main thread or a synchronous one from another
        // thread.
        List<Handler> list;
        synchronized (handlers) {
            list = new ArrayList<>(handlers.getOrDefault(event.getClass(), List.of()));
        }
        list.sort(Comparator.comparing((Handler h) -> h.meta().priority()).thenComparingLong(Handler::seq));
        for (Handler h : list) {
            if (!h.plugin().isEnabled()) continue;
            if (h.meta().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                h.method().invoke(h.listener(), event);
            } catch (InvocationTargetException e) {
                h.plugin().getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + h.plugin().getDescription().getFullName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Declares the permissions of a plugin.yml (node -> section with default and children). */
    public void addPermissions(Map<String, Map<String, Object>> declared) {
        declared.forEach((node, section) -> permissions.put(node.toLowerCase(), section));
    }

    public Map<String, Map<String, Object>> getPermissions() { return permissions; }

    /** The plugin.yml section of a declared permission, or null. */
    public Map<String, Object> getPermission(String node) { return permissions.get(node.toLowerCase()); }
}
