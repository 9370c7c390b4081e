package app.core;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.IStatusCallback;

/**
 * The callback binder a ServiceCallResult sends with its call: the service's answer, a Status,
 * becomes the call's result. Both call modes are answered the same way.
 */
public final class StatusCallbackStub extends IStatusCallback.Stub {
    public final ServiceCallResult call;

    public StatusCallbackStub(ServiceCallResult call, int mode) {
        this.call = call;
    }

    @Override
    public void onResult(Status status) {
        call.setResult(status);
    }
}
