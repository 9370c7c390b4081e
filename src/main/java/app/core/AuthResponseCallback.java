/*
 * Handles the Retrofit answers of the profile call (kind 7) and the server-selection call. On
 * success it parses the body as JSON and saves fields to the manager's storage. Otherwise it logs
 * the error and has AuthManager word it for the user. Either way it then calls back once, with
 * onSuccess or onError, on a ProfileCallback for kind 7 or a ServerCallback for any other kind.
 */
package app.core;

import android.util.Log;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONObject;

/**
 * Answers of the authenticated calls: 7 the profile (keeps e-mail, name and server in the
 * storage), 8 the server selection (keeps the server). Errors reach the callback in the
 * launcher's words.
 */
public final class AuthResponseCallback implements Callback<ResponseBody> {
    public final int kind;
    public final AuthManager manager;
    /**
     * The object's type must fit kind: it is cast to ProfileCallback when kind is 7 and to
     * ServerCallback otherwise.
     */
    public final Object callback;

    public AuthResponseCallback(int kind, AuthManager manager, Object callback) {
        this.kind = kind;
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        String error = null;
        // A 2xx reply with a null body goes down the error branch as well.
        if (response.isSuccessful() && response.body() != null) {
            try {
                // A body that can't be read or isn't valid JSON lands in the catch. org.json's
                // optString stores "" for any missing key.
                JSONObject body = new JSONObject(response.body().string());
                if (kind == 7) {
                    manager.storage.putString2("user_email", body.optString("email"));
                    manager.storage.putString2("user_name", body.optString("name"));
                    manager.storage.putString2("user_server", body.optString("server"));
                } else {
                    // Every kind other than 7 saves only the server.
                    manager.storage.putString2("user_server", body.optString("server"));
                }
            } catch (Exception e) {
                error = "Resposta inv\u00e1lida do servidor";
            }
        } else {
            String body = AuthManager.readErrorBody(response);
            Log.w("AuthManager", AuthManager.formatErrorWithBody(response, body, kind == 7 ? "GET perfil recusado" : "Sele\u00e7\u00e3o de servidor recusada"));
            error = AuthManager.localizeError(response, body, kind == 7 ? "N\u00e3o foi poss\u00edvel carregar o perfil." : "N\u00e3o foi poss\u00edvel selecionar o servidor.");
        }
        // error stays null only when the body was parsed and stored.
        if (kind == 7) {
            if (error == null) ((ProfileCallback) callback).onSuccess();
            else ((ProfileCallback) callback).onError(error);
        } else {
            if (error == null) ((ServerCallback) callback).onSuccess();
            else ((ServerCallback) callback).onError(error);
        }
    }

    @Override
    public void onFailure(Call<ResponseBody> call, Throwable error) {
        // A call that got no HTTP answer gets a single message from describeNetworkError. It is
        // routed by kind like the other errors.
        String message = AuthManager.describeNetworkError(error);
        if (kind == 7) ((ProfileCallback) callback).onError(message);
        else ((ServerCallback) callback).onError(message);
    }
}
