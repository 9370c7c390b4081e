/*
 * Binder interface with one call that returns an Account and may throw RemoteException.
 */
package app.core;

import android.accounts.Account;
import android.os.IInterface;
import android.os.RemoteException;

public interface AccountService extends IInterface {
    Account getAccount() throws RemoteException;
}
