/*
 * Carries the device proof of a login, built by one of two factories. enrollment sets keyId and
 * certChain and leaves keyIdHash null. recurring sets keyIdHash and leaves keyId and certChain
 * null. Both carry the challenge id and signature, and the type string records which kind it is.
 */
package com.wellalin.online.launcher.api.models;

import java.util.ArrayList;

/** The device proof of a login: an enrollment (public key and attestation chain) or a recurring proof (key hash). */
public class LoginIntegrityProof {
    private final String type;
    private final String challengeId;
    private final String keyId;
    private final String keyIdHash;
    private final ArrayList<String> certChain;
    private final String signature;

    private LoginIntegrityProof(String type, String challengeId, String keyId, String keyIdHash, ArrayList<String> certChain, String signature) {
        this.type = type;
        this.challengeId = challengeId;
        this.keyId = keyId;
        this.keyIdHash = keyIdHash;
        this.certChain = certChain;
        this.signature = signature;
    }

    public static LoginIntegrityProof enrollment(String challengeId, String keyId, ArrayList<String> certChain, String signature) {
        return new LoginIntegrityProof("enrollment", challengeId, keyId, null, certChain, signature);
    }

    public static LoginIntegrityProof recurring(String challengeId, String keyIdHash, String signature) {
        return new LoginIntegrityProof("recurring", challengeId, null, keyIdHash, null, signature);
    }

    /**
     * Any type other than "enrollment" counts as recurring.
     */
    public boolean isEnrollment() {
        return "enrollment".equals(type);
    }
}
