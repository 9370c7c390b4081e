package app.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Pending and completed connections, by key (SwitchRunnable 22 completes one and dispatches).
 */
public class ConnectionTracker {
    public final Set<PendingConnection> pending = new HashSet<>();
    public final Set<PendingConnection> completed = new HashSet<>();
    public final HashMap<Object, PendingConnection> byKey = new HashMap<>();

    /** Tells a completed connection that its response is there. */
    public void dispatch(PendingConnection connection) {
        connection.onChanged.run();
    }
}
