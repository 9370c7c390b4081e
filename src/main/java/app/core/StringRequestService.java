package app.core;

import android.os.IBinder;

/** The proxy of a service that answers string requests through a callback. */
public final class StringRequestService extends ServiceProxy {
    public StringRequestService(IBinder remote) {
        super(remote, StringRequestService.class.getName());
    }
}
