package app.core;

import com.google.android.gms.tasks.Task;

/** This installation's id and its auth token. */
public interface InstallationsProvider {
    Task<TokenResult> getToken();

    Task<String> getId();
}
