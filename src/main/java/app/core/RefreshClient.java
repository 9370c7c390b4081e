/*
 * Sends the refresh token in a one-entry map and reduces the reply to a RefreshResult; a failed
 * status, an empty body or bad JSON each give the status with null tokens.
 */
package app.core;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades a refresh token for a new token pair (POST v2/auth/refresh).
 */
public final class RefreshClient {
    public final AuthManager manager;
    public final int kind;

    public RefreshClient(AuthManager manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    public RefreshResult refresh(String refreshToken) throws IOException {
        // execute() is synchronous, so refresh blocks its thread and lets a network IOException
        // reach the caller.
        retrofit2.Response<ResponseBody> response = ApiClient.getInstance(manager.appContext).authApi
                .refresh(java.util.Collections.singletonMap("refreshToken", refreshToken))
                .execute();
        if (!response.isSuccessful() || response.body() == null) {
            return new RefreshResult(response.code(), null, null);
        }
        try {
            JSONObject body = new JSONObject(response.body().string());
            // A missing field gives null: a 200 reply lacking refreshToken yields (200, access,
            // null).
            return new RefreshResult(response.code(), body.optString("accessToken", null), body.optString("refreshToken", null));
        } catch (JSONException e) {
            return new RefreshResult(response.code(), null, null);
        }
    }
}
