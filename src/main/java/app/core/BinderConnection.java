/*
 * Final binder stub that hands its remote binder, descriptor and version straight to
 * BaseBinderStub.
 */
package app.core;

import android.os.IBinder;

public final class BinderConnection extends BaseBinderStub {
    public BinderConnection(IBinder remote, String descriptor, int version) {
        super(remote, descriptor, version);
    }
}
