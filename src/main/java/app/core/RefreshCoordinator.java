package app.core;

/**
 * Single-flight session refresh: refreshLock serializes whole refreshes, stateLock guards the
 * stored tokens; store keeps them (RefreshTokenStore), client asks the server (RefreshClient).
 */
public final class RefreshCoordinator {
    public final Object refreshLock = new Object();
    public final Object stateLock = new Object();
    public final Object store;
    public final Object client;

    public RefreshCoordinator(Object store, Object client) {
        this.store = store;
        this.client = client;
    }

    /** The transport runtime's start-up work (ValueHolder2.buildComponent): executor, store, scheduler, guard. */
    public RefreshCoordinator(Object executor, Object store, Object scheduler, Object guard, int kind) {
        this(store, null);
        this.executor = executor;
        this.scheduler = scheduler;
        this.guard = guard;
    }

    public Object executor;
    public Object scheduler;
    public Object guard;
    /** The script engine's evaluator, when this is a script's context (ScriptObject.callFunction). */
    public Object evaluator;

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public void saveTokens(String accessToken, String refreshToken) {
        synchronized (stateLock) {
            ((RefreshTokenStore) store).saveTokens(accessToken, refreshToken);
        }
    }
}
