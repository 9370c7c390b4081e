package app.core;

import android.os.IBinder;

/** The proxy of a service that takes parcel requests with a callback. */
public final class ParcelRequestService extends ServiceProxy {
    public ParcelRequestService(IBinder remote) {
        super(remote, ParcelRequestService.class.getName());
    }
}
