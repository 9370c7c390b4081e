/*
 * Binder base that registers itself as the local interface under the descriptor given to its
 * constructor and sends incoming calls to a subclass's dispatchTransaction. Codes above 0xFFFFFF
 * are offered to the standard Binder handling first and fall through to dispatch only if
 * unhandled. Lower codes must carry the matching interface token.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class BinderStub extends Binder implements IInterface {

    public BinderStub(String apiTokenField) {
        this.attachInterface(this, apiTokenField);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes above 0xFFFFFF lie outside the range for user calls, so Binder's own handling gets
        // the first try.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            // Throws SecurityException when the parcel's token differs from this descriptor, so a
            // mismatched caller never reaches dispatchTransaction.
            data.enforceInterface(this.getInterfaceDescriptor());
        }
        return this.dispatchTransaction(code, data, reply);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    public abstract boolean dispatchTransaction(int code, Parcel data, Parcel reply);
}
