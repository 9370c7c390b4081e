/*
 * Posts each block to the handler's thread and ignores the execution context.
 */
package app.core;

import android.os.Handler;

/** Runs blocks on a Handler's thread. */
public final class HandlerDispatcher extends TaskDispatcher {
    public final Handler handler;

    public HandlerDispatcher(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        handler.post(block);
    }
}
