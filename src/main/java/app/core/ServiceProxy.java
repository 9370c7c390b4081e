package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/** A proxy that sends transactions to a remote service under its interface descriptor. */
public abstract class ServiceProxy extends BaseBinderStub {
    protected ServiceProxy(IBinder remote, String descriptor) {
        super(remote, descriptor, 0);
    }

    /** A parcel that starts with the interface token. */
    public Parcel obtainData() {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }

    /** Sends the parcel as transaction code and waits for the reply; a remote exception is thrown. */
    public void transact(Parcel data, int code) {
        Parcel reply = Parcel.obtain();
        try {
            remote.transact(code, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
            reply.recycle();
        }
    }

    /** Sends the parcel as transaction code without waiting. */
    public void send(Parcel data, int code) {
        try {
            remote.transact(code, data, null, IBinder.FLAG_ONEWAY);
        } catch (RemoteException e) {
            throw e.rethrowAsRuntimeException();
        } finally {
            data.recycle();
        }
    }
}
