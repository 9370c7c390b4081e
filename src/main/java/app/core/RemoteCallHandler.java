/*
 * Base for a call made against a remote service connection, carrying a status code plus callbacks
 * for result, status and error.
 */
package app.core;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

public abstract class RemoteCallHandler {

    public final int statusCode;

    public RemoteCallHandler(int statusCode) {
        this.statusCode = statusCode;
    }

    public abstract void execute(ConnectionRunner remoteService) throws DeadObjectException;

    public abstract void onResultFor(ResultTracker resultHolder, boolean statusOk);

    public abstract void onResult(Status status);

    public abstract void onError(RuntimeException runtimeException);

    /**
     * Builds a Status with code 19 whose message is the exception's simple class name and
     * localized message, such as DeadObjectException: null when no message is set.
     */
    public static Status statusFromRemoteException(RemoteException exception) {
        return new Status(19, exception.getClass().getSimpleName() + ": " + exception.getLocalizedMessage(), null);
    }
}
