package app.core;

/** A measurement service request (library leftover). */
public final class TaskResult {
    public final boolean background;

    public TaskResult(boolean background) {
        this.background = background;
    }
}
