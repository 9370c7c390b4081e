package app.core;

/**
 * The session's token pair in AuthManager's secure storage (the role ValueHolder2 kind 6 also
 * has; that class can't be built yet).
 */
public final class RefreshTokenStore {
    public final Object target;
    public final int kind;

    public RefreshTokenStore(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public String getRefreshToken() {
        return ((AuthManager) target).storage.getString("refresh_token", null);
    }

    public void saveTokens(String accessToken, String refreshToken) {
        SecurePrefs storage = ((AuthManager) target).storage;
        if (accessToken != null && refreshToken != null) {
            storage.prefs.edit().putString("access_token", accessToken).putString("refresh_token", refreshToken).apply();
            return;
        }
        if (accessToken != null) storage.putString2("access_token", accessToken);
        if (refreshToken != null) storage.putString2("refresh_token", refreshToken);
    }

    /** Signs out: clears the storage but keeps whether the device key is registered. */
    public void clearDeviceKeyFlag() {
        SecurePrefs storage = ((AuthManager) target).storage;
        String registered = storage.getString("device_key_registered", null);
        storage.clearAll();
        if (registered != null) storage.putString2("device_key_registered", registered);
    }
}
