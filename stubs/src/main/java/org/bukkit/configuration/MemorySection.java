// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.bukkit.configuration.file.FileConfiguration;

/** A section kept in a LinkedHashMap; values missing here fall back to the root's defaults at the same path. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final FileConfiguration root;
    private final String name, fullPath;

    /** Root section (FileConfiguration). */
    protected MemorySection() {
        // A root that is not a FileConfiguration fails here with ClassCastException; Bukkit
        // accepts any Configuration as root and throws IllegalStateException otherwise.
        this.root = (FileConfiguration) this;
        this.name = "";
        this.fullPath = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root;
        this.name = name;
        this.fullPath = parent.fullPath.isEmpty() ? name : parent.fullPath + "." + name;
    }

    @Override public String getName() { return name; }

    private String absolute(String path) { return fullPath.isEmpty() ? path : fullPath + "." + path; }

    /** Puts a loaded value under a key (split on '.' as any path); a Map becomes a section. Used by loaders. */
    public void putRaw(String key, Object value) {
        if (value instanceof Map<?, ?> m) {
            MemorySection child = (MemorySection) createSection(key);
            for (Map.Entry<?, ?> e : m.entrySet()) child.putRaw(String.valueOf(e.getKey()), e.getValue());
        } else {
            set(key, value);
        }
    }

    protected ConfigurationSection getDefaultSection() {
        ConfigurationSection defs = root.getDefaults();
        if (defs == null) return null;
        if (fullPath.isEmpty()) return defs;
        return defs.getConfigurationSection(fullPath);
    }

    protected Object getDefault(String path) {
        ConfigurationSection defs = root.getDefaults();
        return defs == null ? null : defs.get(absolute(path));
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defs = root.options().copyDefaults() ? getDefaultSection() : null;
        if (defs != null) keys.addAll(defs.getKeys(deep));
        collectKeys(keys, this, "", deep);
        return keys;
    }

    private static void collectKeys(Set<String> out, MemorySection s, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : s.map.entrySet()) {
            out.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection sub) collectKeys(out, sub, prefix + e.getKey() + ".", true);
        }
    }

    @Override public boolean contains(String path) { return get(path) != null; }

    @Override
    public boolean isSet(String path) {
        return root.options().copyDefaults() ? contains(path) : get(path, null) != null;
    }

    @Override public Object get(String path) { return get(path, getDefault(path)); }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) return this;
        MemorySection s = this;
        // The separator is always '.' here, since these options have no path-separator setting as
        // Bukkit's do.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (!(s.map.get(parts[i]) instanceof MemorySection next)) return def;
            s = next;
        }
        Object v = s.map.get(parts[parts.length - 1]);
        return v != null ? v : def;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection s = this;
        // An empty path here stores the value under the key ""; Bukkit rejects an empty path with
        // an exception.
        String[] parts = path.split("\\.", -1);
        for (int i = 0; i < parts.length - 1; i++) {
            if (s.map.get(parts[i]) instanceof MemorySection next) {
                s = next;
            } else {
                if (value == null) return;
                MemorySection next = new MemorySection(s, parts[i]);
                s.map.put(parts[i], next);
                s = next;
            }
        }
        String key = parts[parts.length - 1];
        if (value == null) s.map.remove(key); else s.map.put(key, value);
    }

    @Override
    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        MemorySection parent = dot < 0 ? this : (MemorySection) createOrGet(path.substring(0, dot));
        MemorySection child = new MemorySection(parent, path.substring(dot + 1));
        parent.map.put(child.name, child);
        return child;
    }

    private ConfigurationSection createOrGet(String path) {
        return get(path, null) instanceof MemorySection s ? s : createSection(path);
    }

    @Override public void addDefault(String path, Object value) { root.addDefault(absolute(path), value); }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def != null ? def.toString() : null);
    }

    @Override
    public String getString(String path, String def) {
        Object v = get(path, def);
        return v != null ? v.toString() : def;
    }

    @Override
    public int getInt(String path) { return getInt(path, getDefault(path) instanceof Number n ? n.intValue() : 0); }

    @Override
    public int getInt(String path, int def) { return get(path, def) instanceof Number n ? n.intValue() : def; }

    @Override
    public boolean getBoolean(String path, boolean def) { return get(path, def) instanceof Boolean b ? b : def; }

    @Override
    public double getDouble(String path) { return getDouble(path, getDefault(path) instanceof Number n ? n.doubleValue() : 0); }

    @Override
    public double getDouble(String path, double def) { return get(path, def) instanceof Number n ? n.doubleValue() : def; }

    @Override
    public long getLong(String path) { return getLong(path, getDefault(path) instanceof Number n ? n.longValue() : 0); }

    @Override
    public long getLong(String path, long def) { return get(path, def) instanceof Number n ? n.longValue() : def; }

    @Override
    public List<?> getList(String path) { return getList(path, getDefault(path) instanceof List<?> l ? l : null); }

    @Override
    public List<?> getList(String path, List<?> def) { return get(path, def) instanceof List<?> l ? l : def; }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) out.add(String.valueOf(o));
            }
        }
        return out;
    }

    @Override
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) for (Object o : list) if (o instanceof Map<?, ?> m) out.add(m);
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object v = get(path, null);
        if (v != null) return v instanceof ConfigurationSection s ? s : null;
        return getDefault(path) instanceof ConfigurationSection ? createSection(path) : null;
    }

    @Override public boolean isConfigurationSection(String path) { return get(path) instanceof ConfigurationSection; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[path='" + fullPath + "', root='" + root.getClass().getSimpleName() + "']"; }
}
