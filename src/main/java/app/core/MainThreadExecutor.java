/*
 * Executor that runs each command by posting it to a Handler's queue. The no-argument constructor
 * binds a Handler to the main looper, so commands run on the main thread. The other constructor
 * wraps a Handler the caller supplies. Both modes post in the same way.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    public final int mode;
    public final Handler handler;

    public MainThreadExecutor() {
        this.mode = 1;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public MainThreadExecutor(Handler handler) {
        this.mode = 0;
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        switch (mode) {
            case 0: {
                this.handler.post(command);
                return;
            }
            default: {
                this.handler.post(command);
                return;
            }
        }
    }
}
