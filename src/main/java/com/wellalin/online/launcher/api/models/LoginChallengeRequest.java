package com.wellalin.online.launcher.api.models;

/** Body of POST /v2/auth/login/challenge: the base64url SHA-256 of the login input. */
public class LoginChallengeRequest {
    private final String challengeBinding;

    public LoginChallengeRequest(String challengeBinding) {
        this.challengeBinding = challengeBinding;
    }
}
