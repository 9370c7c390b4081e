package com.wellalin.online.launcher.api.models;

/** Answer of POST /v2/auth/login: the session's tokens and whether the device proof was accepted. */
public class AuthResponse {
    private boolean success;
    private String accessToken;
    private String refreshToken;
    private Boolean integrityVerified;

    public boolean isSuccess() {
        return success;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Boolean getIntegrityVerified() {
        return integrityVerified;
    }
}
