// Stand-in server (stubs/): the server program and the test-facing API; not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.LockSupport;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Loads the Vault and PlaceholderAPI stand-ins, then every plug-in jar in plugins/ (and, for tests, the plug-in
 * whose plugin.yml is on the context class path), and feeds console lines to them. Nothing ticks by itself
 * except in main (20 ticks a second).
 */
public final class StandInServer {
    /** A jar's classes; its own resources come before the parent's. */
    private static final class PluginClassLoader extends URLClassLoader {
        PluginClassLoader(URL jar, ClassLoader parent) { super(new URL[] {jar}, parent); }

        @Override
        public URL getResource(String name) {
            URL own = findResource(name);
            return own != null ? own : super.getResource(name);
        }
    }

    private record Candidate(PluginDescriptionFile description, ClassLoader loader, String source) {}

    private final File runFolder;
    private final Server server;
    private final Console console;
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<URLClassLoader> loaders = new ArrayList<>();
    private boolean classpathPlugin;
    private boolean stopped;
    private long ticks;

    public StandInServer(File runFolder) {
        this.runFolder = runFolder.getAbsoluteFile();
        new File(this.runFolder, "plugins").mkdirs();
        Output.clear();
        PlaceholderAPI.unregisterAll();
        server = new Server(this.runFolder);
        console = new Console(this, server);
    }

    public void addClasspathPlugin() { classpathPlugin = true; }

    public void start() {
        ClassLoader own = StandInServer.class.getClassLoader();
        load(new StandInEconomy(), new Candidate(new PluginDescriptionFile("Vault", "1.0-stand-in", StandInEconomy.class.getName()), own, "stand-in"));
        load(new StandInPlaceholderAPI(), new Candidate(new PluginDescriptionFile("PlaceholderAPI", "1.0-stand-in",
                StandInPlaceholderAPI.class.getName()), own, "stand-in"));
        Map<String, Candidate> found = new LinkedHashMap<>();
        // This also loads the plug-in whose plugin.yml is on the context class path, using that
        // class loader instead of a jar loader. A real Bukkit server loads plug-ins only from the
        // jars in plugins/.
        if (classpathPlugin) {
            ClassLoader context = Thread.currentThread().getContextClassLoader();
            try (InputStream in = context.getResourceAsStream("plugin.yml")) {
                if (in == null) throw new IllegalStateException("no plugin.yml on the context class path");
                PluginDescriptionFile d = new PluginDescriptionFile(in);
                found.put(d.getName(), new Candidate(d, context, "class path"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        File[] jars = new File(runFolder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null) {
            Arrays.sort(jars);
            for (File jar : jars) {
                try (JarFile jf = new JarFile(jar)) {
                    ZipEntry entry = jf.getEntry("plugin.yml");
                    if (entry == null) throw new IOException("Jar does not contain plugin.yml");
                    PluginDescriptionFile d = new PluginDescriptionFile(jf.getInputStream(entry));
                    if (found.containsKey(d.getName()) || server.getPluginManager().getPlugin(d.getName()) != null)
                        Output.line("[SEVERE] Ambiguous plugin name `" + d.getName() + "' in " + jar.getName() + ": skipped");
                    else {
                        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), own);
                        loaders.add(loader);
                        found.put(d.getName(), new Candidate(d, loader, "plugins/" + jar.getName()));
                    }
                } catch (Exception e) {
                    Output.line("[SEVERE] Could not load 'plugins/" + jar.getName() + "': " + e);
                }
            }
        }
        for (Candidate c : order(found)) {
            try {
                Class<? extends JavaPlugin> main = Class.forName(c.description().getMain(), true, c.loader()).asSubclass(JavaPlugin.class);
                load(main.getDeclaredConstructor().newInstance(), c);
            } catch (Throwable t) {
                Output.line("[SEVERE] Could not load '" + c.source() + "': " + t);
                t.printStackTrace();
            }
        }
        // Every loaded plug-in is enabled here in one pass, in load order, whatever its plugin.yml
        // load value is. A real Bukkit server enables STARTUP plug-ins before the worlds load and
        // the others after.
        for (Plugin p : plugins) server.getPluginManager().enablePlugin(p);
        tick(1); // the server starts ticking once plug-ins are enabled, before anyone can join
    }

    /** Plug-ins after what they depend (or softdepend) on; a missing hard dependency keeps one out. */
    private List<Candidate> order(Map<String, Candidate> found) {
        List<Candidate> out = new ArrayList<>();
        List<Candidate> left = new ArrayList<>(found.values());
        for (Candidate c : new ArrayList<>(left)) {
            for (String dep : c.description().getDepend()) {
                if (!found.containsKey(dep) && server.getPluginManager().getPlugin(dep) == null) {
                    Output.line("[SEVERE] Could not load '" + c.source() + "': Unknown dependency " + dep);
                    left.remove(c);
                    break;
                }
            }
        }
        while (!left.isEmpty()) {
            Candidate next = left.stream().filter(c -> waitsFor(c, left).isEmpty()).findFirst().orElse(left.get(0));
            left.remove(next);
            out.add(next);
        }
        return out;
    }

    private static List<Candidate> waitsFor(Candidate c, List<Candidate> left) {
        List<String> deps = new ArrayList<>(c.description().getDepend());
        deps.addAll(c.description().getSoftDepend());
        return left.stream().filter(o -> o != c && deps.contains(o.description().getName())).toList();
    }

    private void load(JavaPlugin plugin, Candidate c) {
        PluginDescriptionFile d = c.description();
        plugin.init(server, d, new File(runFolder, "plugins/" + d.getName()), c.loader());
        server.getPluginManager().addPlugin(plugin);
        plugins.add(plugin);
        server.getPluginManager().addPermissions(d.getPermissions());
        d.getCommands().forEach((name, section) -> {
            Object aliases = section.get("aliases");
            List<String> list = new ArrayList<>();
            if (aliases instanceof List<?> l) l.forEach(a -> list.add(String.valueOf(a)));
            else if (aliases != null) list.add(String.valueOf(aliases));
            server.registerCommand(new PluginCommand(name, list, text(section.get("usage")), text(section.get("permission")),
                    text(section.get("permission-message")), plugin));
        });
        plugin.getLogger().info("Loading " + d.getFullName());
        plugin.onLoad();
    }

    private static String text(Object value) { return value == null ? null : String.valueOf(value); }

    /** Runs one console line now; returns the lines printed meanwhile. */
    public synchronized List<String> run(String consoleLine) {
        int before = Output.size();
        console.handle(consoleLine);
        return Output.since(before);
    }

    public List<String> output() { return Output.since(0); }

    public synchronized void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.getScheduler().tick();
            if (++ticks % 20 == 0) console.growCrops();
        }
    }

    /** Disables the plug-ins (last loaded first) and ends the async pool. */
    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        for (int i = plugins.size() - 1; i >= 0; i--) server.getPluginManager().disablePlugin(plugins.get(i));
        server.getScheduler().shutdown();
        PlaceholderAPI.unregisterAll();
        for (URLClassLoader loader : loaders) {
            try {
                loader.close();
            } catch (IOException ignored) {
            }
        }
    }

    boolean isStopped() { return stopped; }

    public static void main(String[] args) {
        Output.echo(true);
        StandInServer s = new StandInServer(new File("."));
        s.start();
        Output.line("[INFO] Stand-in server running: type console lines, \"stop\" to end.");
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (IOException ignored) {
            }
            lines.add("stop");
        }, "console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (!s.isStopped()) {
            // At most one queued line runs per tick, so pasted lines run a tick apart. The real
            // dedicated server runs every pending console command in each tick.
            String line = lines.poll(); // one line a tick, as typed
            if (line != null) s.run(line);
            if (s.isStopped()) break;
            s.tick(1);
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) LockSupport.parkNanos(wait);
            else next = System.nanoTime();
        }
        System.exit(0);
    }
}
