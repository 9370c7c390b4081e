/*
 * Binder interface that exposes a client handle and a version; either call can throw
 * RemoteException.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

public interface ClientService extends IInterface {
    ClientHandle getClient() throws RemoteException;

    int getVersion() throws RemoteException;
}
