package app.core;

/**
 * The answer a pending connection waits for: run onReady first; holder.state says whether its
 * owner is still active; getKey() names it in the tracker.
 */
public final class ConnectionResponse {
    public final Runnable onReady;
    public final Holder holder;
    private final Object key;

    public ConnectionResponse(Object key, Runnable onReady, Holder holder) {
        this.key = key;
        this.onReady = onReady;
        this.holder = holder;
    }

    public Object getKey() {
        return key;
    }

    public static final class Holder {
        public Object state;
    }
}
