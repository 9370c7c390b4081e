package app.core;

import android.os.IBinder;
import android.os.IInterface;

/** A proxy of a remote binder interface: its binder, the interface descriptor and its version. */
public abstract class BaseBinderStub implements IInterface {
    public final IBinder remote;
    public final String descriptor;
    public final int version;

    protected BaseBinderStub(IBinder remote, String descriptor, int version) {
        this.remote = remote;
        this.descriptor = descriptor;
        this.version = version;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }
}
