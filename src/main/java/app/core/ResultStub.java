/*
 * Binder stub that receives remote result deliveries and passes each result code and optional
 * Bundle to the wrapped ResultReceiverCompat.
 */
package app.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultStub extends Binder implements ResultReceiverInterface {
    public static final int transactionId = 0;
    public final ResultReceiverCompat handler;

    public ResultStub(ResultReceiverCompat resultReceiver) {
        this.handler = resultReceiver;
        attachInterface(this, ResultReceiverInterface.DESCRIPTOR);
    }

    @Override
    public final void deliver(int resultCode, Bundle resultData) {
        this.handler.dispatchResult(resultCode, resultData);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // User transaction codes lie in 1 to 16777215, so these calls must begin with the matching
        // interface token, or enforceInterface throws.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface(ResultReceiverInterface.DESCRIPTOR);
        }
        // Answers the interface-descriptor query by writing the descriptor into the reply.
        if (code == 1598968902) {
            reply.writeString(ResultReceiverInterface.DESCRIPTOR);
            return true;
        }
        if (code == 1) {
            int resultCode = data.readInt();
            // A nonzero int flag means a Bundle follows, and zero delivers null; for example, a
            // payload of 5 followed by 0 gives deliver(5, null).
            deliver(resultCode, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
            return true;
        }
        // Codes not handled here fall back to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
