/*
 * Binder interface that carries notify, cancel and cancel-all requests across processes,
 * restricted to library use.
 */
package app.core;

import android.app.Notification;
import android.os.IInterface;
import android.os.RemoteException;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
public interface NotificationSideChannel extends IInterface {
    /**
     * The descriptor is built at class load by replacing each '$' with '.'.
     */
    public static final String DESCRIPTOR = "android$support$v4$app$INotificationSideChannel".replace('$', '.');

    void cancel(String str, int i, String tag) throws RemoteException;

    void cancelAll(String str) throws RemoteException;

    void notify(String str, int i, String tag, Notification notification) throws RemoteException;
}
