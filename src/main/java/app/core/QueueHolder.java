package app.core;

import java.util.ArrayDeque;
import java.util.concurrent.locks.ReentrantLock;

/** Tasks drained under a lock (library leftover). */
public final class QueueHolder {
    public final ReentrantLock lock = new ReentrantLock();
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();

    /** Runs the queued tasks in order; the caller holds the lock. */
    public static void drain(QueueHolder holder) {
        for (Runnable task; (task = holder.tasks.poll()) != null; ) {
            task.run();
        }
    }
}
