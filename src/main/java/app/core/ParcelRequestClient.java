/*
 * Gives the binder client a new ParcelRequestService proxy around each binder it receives.
 */
package app.core;

import android.os.IBinder;

/** The client of the ParcelRequestService. */
public final class ParcelRequestClient extends BinderClient {
    @Override
    public ParcelRequestService createService(IBinder binder) {
        return new ParcelRequestService(binder);
    }
}
