package app.core;

import com.google.android.gms.common.api.Api;

/** The API that ServiceCallResult's calls go to, with the key its client is registered under. */
public final class ApiDefinitions {
    public static final com.google.android.gms.common.api.d API = new com.google.android.gms.common.api.d(new Api.ClientKey());

    private ApiDefinitions() {
    }
}
