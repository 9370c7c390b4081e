/*
 * Passes a service client's connection events straight through to the API-level connection
 * callbacks, with the hint bundle or suspension cause unchanged and nothing kept or filtered on
 * the way.
 */
package app.core;

import android.os.Bundle;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.internal.BaseGmsClient;

/** Hands a service client's connection events on to the API's connection callbacks. */
public final class CallbacksAdapter implements BaseGmsClient.BaseConnectionCallbacks {
    public final ConnectionCallbacks callbacks;
    public final int kind;

    public CallbacksAdapter(ConnectionCallbacks callbacks, int kind) {
        this.callbacks = callbacks;
        this.kind = kind;
    }

    @Override
    public void onConnected(Bundle hint) {
        callbacks.onConnected(hint);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        callbacks.onConnectionSuspended(cause);
    }
}
