/*
 * One shared scheduler thread serves every delay: each call schedules a task that resumes the
 * given continuation with Done after the requested milliseconds.
 */
package app.core;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** The default delay: a timer thread resumes each waiting coroutine when its time is up. */
public final class DelayDefaults {
    public static final DelayDefaults executor = new DelayDefaults();

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "kotlinx.coroutines.DefaultExecutor");
        // A daemon thread, so pending delays do not keep the JVM alive.
        thread.setDaemon(true);
        return thread;
    });

    private DelayDefaults() {
    }

    public void scheduleResumeAfterDelay(long timeMillis, PendingContinuation continuation) {
        timer.schedule(() -> continuation.resumeWith(Done.INSTANCE), timeMillis, TimeUnit.MILLISECONDS);
    }
}
