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

    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    public void saveTokens(String accessToken, String refreshToken) {
        synchronized (stateLock) {
            ((RefreshTokenStore) store).saveTokens(accessToken, refreshToken);
        }
    }
}
