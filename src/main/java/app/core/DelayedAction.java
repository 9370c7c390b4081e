package app.core;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a value for a later action; kind picks the role (7: the downloader's store, keyed by the
 * context it was made for). Other roles add their members here.
 */
public final class DelayedAction {
    public final Object value;
    public final int kind;

    public DelayedAction(Object value) {
        this(value, 0);
    }

    public DelayedAction(Object value, int kind) {
        this.value = value;
        this.kind = kind;
    }

    /** Kind 13 (the login screen's legacy sign-in): the system's Google account picker. */
    public Intent getSignInIntent(Context context) {
        return AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
    }

    public Object result;
    public Exception exception;

    /** The outcome of a deferred call (SwitchRunnable 25). */
    public synchronized void setResult(Object value) {
        result = value;
        notifyAll();
    }

    public synchronized void setException(Exception error) {
        exception = error;
        notifyAll();
    }
}
