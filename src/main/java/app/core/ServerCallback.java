package app.core;

/**
 * Result of AuthManager.selectServer.
 */
public interface ServerCallback {
    void onSuccess();

    void onError(String message);
}
