package com.wellalin.online.launcher.api.models;

/** The server's login challenge: its id, the payload the device key signs and, for enrollment, the attestation challenge (base64url). */
public class LoginChallengeResponse {
    private String challengeId;
    private String payloadToSign;
    private String attestationChallenge;

    public String getChallengeId() {
        return challengeId;
    }

    public String getPayloadToSign() {
        return payloadToSign;
    }

    public String getAttestationChallenge() {
        return attestationChallenge;
    }
}
