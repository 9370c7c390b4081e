package app.core;

import java.util.concurrent.locks.LockSupport;

/**
 * Coroutine bound to a thread that runs an event loop.
 * <p>
 * Completing it unparks that thread, unless completion happens on the thread itself.
 *
 * @param context   coroutine context
 * @param thread    the thread to unpark on completion
 * @param eventLoop the event loop owner
 */
public final class ParkingContinuation extends CoroutineBase {

    public final Thread thread;
    public final EventLoop eventLoop;

    public ParkingContinuation(ExecutionContext context, Thread thread, EventLoop eventLoop) {
        super(context, true);
        this.thread = thread;
        this.eventLoop = eventLoop;
    }

    /**
     * Unparks the looping thread when called from another thread.
     */
    @Override
    public final void afterCompletion(Object result) {
        if (!KotlinChecks.areEqual(Thread.currentThread(), thread)) {
            LockSupport.unpark(thread);
        }
    }
}
