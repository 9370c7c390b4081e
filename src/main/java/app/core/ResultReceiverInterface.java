package app.core;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

/** Receives a result code and its data over a binder (transaction 1). */
public interface ResultReceiverInterface extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";

    void deliver(int resultCode, Bundle resultData) throws RemoteException;
}
