/*
 * Factory hook that builds a GmsApiClient on the given context and looper, handing it the
 * settings, connection callbacks and failure listener together with the fixed value 148.
 */
package app.core;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public final class ClientBuilder2 extends com.google.android.gms.common.api.a_2 {
    @Override
    public final ApiClientHandle w0(Context context, Looper looper, ApiClientSettings settings, Object obj, GoogleApiClient.a_2 callbacks, GoogleApiClient.b failureListener) {
        com.google.android.gms.common.api.c options = (com.google.android.gms.common.api.c) obj;
        return new GmsApiClient(context, looper, 148, settings, callbacks, failureListener);
    }
}
