package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs its tasks one at a time, in order, on a base executor: each task hands on to the next
 * queued one when it ends.
 */
public final class ChainedExecutor implements Executor {
    public final Executor base;
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private Runnable active;

    public ChainedExecutor(Executor base) {
        this.base = base;
    }

    @Override
    public synchronized void execute(Runnable task) {
        queue.add(new SwitchRunnable2(this, task, this, 0));
        if (active == null) scheduleNext();
    }

    synchronized void scheduleNext() {
        active = queue.poll();
        if (active != null) base.execute(active);
    }

    public static void runThen(ChainedExecutor self, Runnable task, ChainedExecutor next) {
        try {
            task.run();
        } finally {
            next.scheduleNext();
        }
    }
}
