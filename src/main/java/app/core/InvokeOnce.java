/*
 * Cancel handler that passes the cancellation throwable to its handler at most once, even when
 * onCancel is called repeatedly or from several threads. An atomic compare-and-set of a volatile
 * int from 0 to 1 decides which call runs the handler.
 */
package app.core;

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class InvokeOnce extends CancelHandler {

    public final ThrowableHandler handler;

    // Looked up by name through invokedUpdater
    private volatile int _invoked$volatile;
    public static final AtomicIntegerFieldUpdater invokedUpdater = AtomicIntegerFieldUpdater.newUpdater(InvokeOnce.class, "_invoked$volatile");


    public InvokeOnce(ThrowableHandler throwableHandler) {
        this.handler = throwableHandler;
        this._invoked$volatile = 0;
    }

    @Override  public final boolean isOnCancelling() {
        return true;
    }

    @Override public final void onCancel(Throwable thr) {
        if (invokedUpdater.compareAndSet(this, 0, 1)) {
            handler.invoke(thr);
        }//end if
    }//onCancel
}//InvokeOnce
