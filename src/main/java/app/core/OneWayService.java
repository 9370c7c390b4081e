package app.core;

import android.os.IBinder;

/** The proxy of a service that takes one-way requests. */
public final class OneWayService extends ServiceProxy {
    public OneWayService(IBinder remote) {
        super(remote, OneWayService.class.getName());
    }
}
