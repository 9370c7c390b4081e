package app.core;

/** Registers triggers of a ViewStore on its own thread (library leftover). */
public final class TaskWorker implements Runnable {
    public final ViewStore store;
    public final int kind;

    public TaskWorker(ViewStore store, int kind) {
        this.store = store;
        this.kind = kind;
    }

    @Override
    public void run() {
        store.checkInitialized();
    }
}
