package app.core;

/** A delayed resume posted to a handler: it resumes the waiting coroutine. */
public final class ScheduledBlock implements Runnable {
    public final PendingContinuation continuation;

    public ScheduledBlock(PendingContinuation continuation) {
        this.continuation = continuation;
    }

    @Override
    public void run() {
        continuation.resumeWith(Done.INSTANCE);
    }
}
