// Stand-in for the Bukkit API (org.bukkit.scheduler.BukkitTask): a task run on server ticks.
package org.bukkit.scheduler;

import java.util.function.Consumer;

public class BukkitTask {

    final Consumer<BukkitTask> body;
    final long period;
    long nextTick;
    private boolean cancelled;

    BukkitTask(Consumer<BukkitTask> body, long nextTick, long period) {
        this.body = body;
        this.nextTick = nextTick;
        this.period = period;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void cancel() {
        cancelled = true;
    }
}
