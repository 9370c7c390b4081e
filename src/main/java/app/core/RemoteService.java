/*
 * Empty Binder interface type for a remote service, adding nothing to IInterface.
 */
package app.core;

import android.os.IInterface;

public interface RemoteService extends IInterface {}
