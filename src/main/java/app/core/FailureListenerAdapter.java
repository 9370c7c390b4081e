/*
 * Adapts a service client's connection-failure callback to the API layer's listener type by
 * passing each ConnectionResult straight through, unchanged.
 */
package app.core;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.BaseGmsClient;

/** Hands a service client's connection failure on to the API's failure listener. */
public final class FailureListenerAdapter implements BaseGmsClient.BaseOnConnectionFailedListener {
    public final OnConnectionFailedListener listener;

    public FailureListenerAdapter(OnConnectionFailedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Nothing is filtered or retried here; the wrapped listener decides what the failure
        // means.
        listener.onConnectionFailed(result);
    }
}
