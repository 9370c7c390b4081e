package com.wellalin.online.launcher.api.models;

/** Body of POST /v2/auth/play: the signed play challenge. */
public class PlayProof {
    private final String challengeId;
    private final String signature;

    public PlayProof(String challengeId, String signature) {
        this.challengeId = challengeId;
        this.signature = signature;
    }
}
