// Stand-in for the Bukkit API (stubs/): only what TrustPrisonCore calls; not the real server.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/** Sync tasks run only when the server ticks (tick()); async tasks run on a small thread pool. */
public class BukkitScheduler {
    private final class Task implements BukkitTask {
        final int id;
        final Plugin owner;
        final Runnable body;
        final boolean sync;
        final long period;
        long due;
        volatile boolean cancelled;

        Task(int id, Plugin owner, Runnable body, boolean sync, long due, long period) {
            this.id = id; this.owner = owner; this.body = body; this.sync = sync; this.due = due; this.period = period;
        }

        @Override public int getTaskId() { return id; }

        @Override public boolean isCancelled() { return cancelled; }

        @Override public void cancel() { cancelTask(id); }

        void run() {
            try {
                body.run();
            } catch (Throwable t) {
                owner.getLogger().log(Level.WARNING, "Plugin " + owner.getDescription().getFullName()
                        + " generated an exception while executing task " + id, t);
            }
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in async task");
        t.setDaemon(true);
        return t;
    });
    private long currentTick;
    private int nextId = 1;

    public BukkitTask runTask(Plugin plugin, Runnable task) { return runTaskLater(plugin, task, 0); }

    public BukkitTask runTaskLater(Plugin plugin, Runnable task, long delay) { return schedule(plugin, task, delay, -1); }

    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        return schedule(plugin, task, delay, Math.max(1, period));
    }

    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        Task task;
        synchronized (tasks) {
            check(plugin);
            task = new Task(nextId++, plugin, body, false, 0, -1);
        }
        // This stub hands the body to the pool at once, not at the next tick as Bukkit does, and
        // never adds the task to tasks. So cancelTask, cancelTasks and shutdown never set its
        // cancelled flag, and it cannot be stopped before it runs.
        pool.execute(() -> { if (!task.cancelled) task.run(); });
        return task;
    }

    private BukkitTask schedule(Plugin plugin, Runnable body, long delay, long period) {
        synchronized (tasks) {
            check(plugin);
            Task task = new Task(nextId++, plugin, body, true, currentTick + Math.max(1, delay), period);
            tasks.add(task);
            return task;
        }
    }

    private static void check(Plugin plugin) {
        if (!plugin.isEnabled()) throw new IllegalStateException("Plugin attempted to register task while disabled");
    }

    public void cancelTask(int id) {
        synchronized (tasks) {
            for (Task t : tasks) if (t.id == id) t.cancelled = true;
            tasks.removeIf(t -> t.id == id);
        }
    }

    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (Task t : tasks) if (t.owner == plugin) t.cancelled = true;
            tasks.removeIf(t -> t.owner == plugin);
        }
    }

    /** One server tick: runs the sync tasks that are due, by due tick then id. */
    public void tick() {
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            currentTick++;
            for (Task t : tasks) if (t.due <= currentTick) due.add(t);
            due.sort(Comparator.comparingLong((Task t) -> t.due).thenComparingInt(t -> t.id));
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            t.run();
            synchronized (tasks) {
                if (t.period > 0 && !t.cancelled) t.due = currentTick + t.period;
                else tasks.remove(t);
            }
        }
    }

    /** Cancels every task and ends the async pool (waits a little for running ones). */
    public void shutdown() {
        synchronized (tasks) {
            for (Task t : tasks) t.cancelled = true;
            tasks.clear();
        }
        pool.shutdownNow();
        try {
            pool.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
