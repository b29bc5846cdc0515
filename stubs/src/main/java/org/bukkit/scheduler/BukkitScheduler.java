// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitScheduler): tasks run when the server ticks
// (20 ticks a second on the console; tests tick by hand).
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {

    private final List<BukkitTask> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Each of the three scheduling methods ignores its plugin argument in this stub, so a null
     * plugin is accepted, unlike Bukkit, which throws IllegalArgumentException for a null plugin.
     */
    public BukkitTask runTask(JavaPlugin plugin, Runnable task) {
        return schedule(t -> task.run(), 0, 0);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Runnable task, long delay, long period) {
        return schedule(t -> task.run(), delay, period);
    }

    public BukkitTask runTaskTimer(JavaPlugin plugin, Consumer<BukkitTask> task, long delay, long period) {
        return schedule(task, delay, period);
    }

    private BukkitTask schedule(Consumer<BukkitTask> body, long delay, long period) {
        BukkitTask task = new BukkitTask(body, currentTick + Math.max(delay, 1), period);
        tasks.add(task);
        return task;
    }

    /** One server tick: runs the tasks that are due. */
    public void tick() {
        currentTick++;
        for (BukkitTask task : new ArrayList<>(tasks)) {
            if (task.isCancelled() || task.nextTick > currentTick) continue;
            try {
                task.body.accept(task);
            } catch (RuntimeException e) {
                Bukkit.getLogger().log(Level.SEVERE, "A scheduled task failed", e);
            }
            if (task.period > 0) task.nextTick += task.period;
            else task.cancel();
        }
        tasks.removeIf(BukkitTask::isCancelled);
    }
}
