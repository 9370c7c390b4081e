/*
 * Holds the login body's fields, each set once by the constructor. With no getters, the fields can
 * only be read directly, as by a serializer.
 */
package com.wellalin.online.launcher.api.models;

/** Body of POST /v2/auth/login. */
public class LoginV2Request {
    private final String username;
    private final String password;
    private final String clientId;
    /**
     * integrity comes from LoginIntegrityProof's factories; device says why no proof was built
     * when one is missing.
     */
    private final LoginIntegrityProof integrity;
    private final DeviceInfo device;
    private final String fingerprint;

    public LoginV2Request(String username, String password, String clientId, LoginIntegrityProof integrity, DeviceInfo device, String fingerprint) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.integrity = integrity;
        this.device = device;
        this.fingerprint = fingerprint;
    }
}
