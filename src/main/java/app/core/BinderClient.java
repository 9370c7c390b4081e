package app.core;

import android.os.IBinder;

/** A client of a bound service: getService gives the proxy over the binder once connected. */
public abstract class BinderClient {
    public IBinder binder;

    public abstract ServiceProxy createService(IBinder binder);

    public ServiceProxy getService() {
        if (binder == null) {
            throw new IllegalStateException("Not connected. Call connect() and wait for onConnected() to be called.");
        }
        return createService(binder);
    }
}
