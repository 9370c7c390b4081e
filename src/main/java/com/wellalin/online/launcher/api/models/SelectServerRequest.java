package com.wellalin.online.launcher.api.models;

/** Body of POST /v2/auth/select-server: the chosen server's account id. */
public class SelectServerRequest {
    private final String usernameId;

    public SelectServerRequest(String usernameId) {
        this.usernameId = usernameId;
    }
}
