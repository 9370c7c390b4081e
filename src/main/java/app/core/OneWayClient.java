package app.core;

import android.os.IBinder;

/** The client of the OneWayService. */
public final class OneWayClient extends BinderClient {
    @Override
    public OneWayService createService(IBinder binder) {
        return new OneWayService(binder);
    }
}
