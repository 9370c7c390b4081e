package app.core;

/**
 * Result of AuthManager.fetchProfile; on success the profile is in AuthManager's storage.
 */
public interface ProfileCallback {
    void onSuccess();

    void onError(String message);
}
