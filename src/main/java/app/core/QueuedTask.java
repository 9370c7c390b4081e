package app.core;

/** One task of a TaskQueue (library leftover). */
public final class QueuedTask implements Runnable {
    public final Runnable runnable;

    public QueuedTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }
}
