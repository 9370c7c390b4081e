package app.core;

/** Runs a DelayedTask when its delay is over, on the runtime's main thread (library leftover). */
public final class DelayedRunnable implements Runnable {
    public final DelayedTask task;
    public final ServiceRuntime runtime;

    public DelayedRunnable(DelayedTask task, ServiceRuntime runtime) {
        this.task = task;
        this.runtime = runtime;
    }

    @Override
    public void run() {
        // A cancel after the post leaves lastScheduled at 0: nothing runs then.
        if (task.lastScheduled != 0) {
            task.lastScheduled = 0;
            task.run();
        }
    }
}
