package app.core;

/**
 * Answer of the refresh call: HTTP status and, on success, the new token pair.
 */
public final class RefreshResult {
    public final int status;
    public final String accessToken;
    public final String refreshToken;

    public RefreshResult(int status, String accessToken, String refreshToken) {
        this.status = status;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }
}
