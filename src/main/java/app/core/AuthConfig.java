package app.core;

/**
 * The OAuth web client id that the Google ID tokens are issued for (the launcher API checks it).
 */
public final class AuthConfig {
    private AuthConfig() {}

    public static String getServerClientId() {
        return "launcher-web-client.apps.example";
    }
}
