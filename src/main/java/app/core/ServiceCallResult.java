/*
 * Pending result for a Google Play services call, where mode picks which remote call runClient
 * makes. Both calls write a StatusCallbackStub tied to this result and the client's options into a
 * parcel, then transact it with code 102 for mode 0 and 103 otherwise. setFailure settles the
 * result with a failing Status.
 */
package app.core;

import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

public final class ServiceCallResult extends BasePendingResult implements ResultSink {
    public final int mode;
    public final Api.ClientKey clientKey;
    public final com.google.android.gms.common.api.d api;

    public ServiceCallResult(GoogleApiClient apiClient, int mode) {
        // A null client or API fails construction with the given message; the client key comes
        // from the API's b field.
        super(CommonUtils.checkNotNullMessage(apiClient, "GoogleApiClient must not be null"));
        this.mode = mode;
        com.google.android.gms.common.api.d api = ApiDefinitions.API;
        CommonUtils.checkNotNullMessage(api, "Api must not be null");
        this.clientKey = api.b;
        this.api = api;
    }

    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    public final void runClient(ApiClient client) throws RemoteException {
        switch (this.mode) {
            case 0:
                ServiceClientImpl clientImpl = (ServiceClientImpl) client;
                ServiceProxy proxy = (ServiceProxy) clientImpl.getService();
                // The stub is written as a strong binder so the service can call back into this
                // process; it holds this result and the mode.
                StatusCallbackStub callback = new StatusCallbackStub(this, 0);
                Parcel data = proxy.obtainData();
                int flag = ParcelHelper.flag;
                data.writeStrongBinder(callback);
                ParcelHelper.writeValue(data, clientImpl.options);
                proxy.transact(data, 102);
                break;
            default:
                ServiceClientImpl clientImpl2 = (ServiceClientImpl) client;
                ServiceProxy proxy2 = (ServiceProxy) clientImpl2.getService();
                StatusCallbackStub callback2 = new StatusCallbackStub(this, 1);
                Parcel data2 = proxy2.obtainData();
                int flag2 = ParcelHelper.flag;
                data2.writeStrongBinder(callback2);
                ParcelHelper.writeValue(data2, clientImpl2.options);
                proxy2.transact(data2, 103);
                break;
        }
    }

    public final void setFailure(Status status) {
        boolean notSuccess = true;
        if (status.isSuccess()) {
            notSuccess = false;
        }
        // Refuses a success status, so this path only ever sets a failed result.
        CommonUtils.checkArgumentMessage("Failed result must not be success", notSuccess);
        Result failedResult = createFailedResult(status);
        setResult(failedResult);
    }
}
