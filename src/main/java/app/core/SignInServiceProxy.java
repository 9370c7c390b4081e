package app.core;

import android.os.IBinder;

/** The sign-in service's binder as seen from the client: its descriptor and version. */
public final class SignInServiceProxy extends BaseBinderStub {
    public SignInServiceProxy(IBinder remote, String descriptor, int version) {
        super(remote, descriptor, version);
    }
}
