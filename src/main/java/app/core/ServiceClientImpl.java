/*
 * Extends the scoped client with one extra value, a parcelable of API options kept unchanged from
 * construction; every other constructor argument goes straight to the superclass.
 */
package app.core;

import android.content.Context;
import android.os.Looper;
import android.os.Parcelable;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

/** A service client whose API options go with each call (ServiceCallResult writes them). */
public abstract class ServiceClientImpl extends ScopedClient {
    public final Parcelable options;

    public ServiceClientImpl(Context context, Looper looper, int serviceId, ClientSettings settings, ConnectionCallbacks connectionListener, OnConnectionFailedListener failureListener, Parcelable options) {
        super(context, looper, serviceId, settings, connectionListener, failureListener);
        // No null check is made, so a null options value is kept as is.
        this.options = options;
    }
}
