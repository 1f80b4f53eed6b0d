// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** What a plugin.yml declares: name, main, version, depend, softdepend, commands, permissions. */
public final class PluginDescriptionFile {
    private final String name;
    private final String main;
    private final String version;
    private final List<String> depend;
    private final List<String> softDepend;
    private final Map<String, Map<String, Object>> commands;
    private final Map<String, Map<String, Object>> permissions;

    public PluginDescriptionFile(String name, String version, String main) {
        this(Map.of("name", name, "version", version, "main", main));
    }

    public PluginDescriptionFile(InputStream stream) {
        this((Map<?, ?>) new Yaml().load(stream));
    }

    private PluginDescriptionFile(Map<?, ?> map) {
        // A missing name, main or version becomes the text "null" in this stub, whereas Bukkit
        // rejects such a plugin.yml with an InvalidDescriptionException.
        name = String.valueOf(map.get("name"));
        main = String.valueOf(map.get("main"));
        version = String.valueOf(map.get("version"));
        depend = list(map.get("depend"));
        softDepend = list(map.get("softdepend"));
        commands = sections(map.get("commands"));
        permissions = sections(map.get("permissions"));
    }

    private static List<String> list(Object o) {
        List<String> out = new ArrayList<>();
        // In this stub a single value becomes a one-entry list, whereas Bukkit expects a YAML list
        // for depend and softdepend.
        if (o instanceof List<?> l) for (Object e : l) out.add(String.valueOf(e));
        else if (o != null) out.add(String.valueOf(o));
        return out;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Map<String, Object>> sections(Object o) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (o instanceof Map<?, ?> m)
            for (Map.Entry<?, ?> e : m.entrySet())
                out.put(String.valueOf(e.getKey()), e.getValue() instanceof Map ? (Map<String, Object>) e.getValue() : new LinkedHashMap<>());
        return out;
    }

    public String getName() { return name; }

    public String getMain() { return main; }

    public String getVersion() { return version; }

    public String getFullName() { return name + " v" + version; }

    public List<String> getDepend() { return depend; }

    public List<String> getSoftDepend() { return softDepend; }

    public Map<String, Map<String, Object>> getCommands() { return commands; }

    /** Node -> its plugin.yml section (default, children, ...). */
    public Map<String, Map<String, Object>> getPermissions() { return permissions; }
}
