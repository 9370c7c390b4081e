/*
 * Builds a new StringRequestService proxy around each binder it is given.
 */
package app.core;

import android.os.IBinder;

/** The client of the StringRequestService. */
public final class StringRequestClient extends BinderClient {
    @Override
    public StringRequestService createService(IBinder binder) {
        return new StringRequestService(binder);
    }
}
