package app.core;

/**
 * A connection waiting for its response (SwitchRunnable 21 stores it and runs onChanged).
 */
public final class PendingConnection {
    public ConnectionResponse response;
    public final Runnable onChanged;

    public PendingConnection(Runnable onChanged) {
        this.onChanged = onChanged;
    }
}
