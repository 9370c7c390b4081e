package com.wellalin.online.launcher.api.models;

/** The server's play challenge: its id and the payload the device key signs. */
public class PlayChallengeResponse {
    private String challengeId;
    private String payloadToSign;

    public String getChallengeId() {
        return challengeId;
    }

    public String getPayloadToSign() {
        return payloadToSign;
    }
}
