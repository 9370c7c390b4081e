/*
 * Keeps one atomic state that moves from active to either resumed or cancelled by compare-and-set.
 * Whichever of tryResume, resumeImpl or cancel gets there first decides the outcome, and the
 * others find the state already settled. The resume value and the cancel cause are stored beside
 * the state for later delivery. The segment and index recorded by invokeOnCancellation are what
 * cancel hands back to the segment.
 */
package app.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A continuation resumed at most once, or cancelled. tryResume claims the resume and
 * completeResume delivers it; cancelling frees the waiter's segment slot and resumes the
 * delegate with the failure.
 */
public class ContinuationCore implements PendingContinuation {
    private static final int ACTIVE = 0, RESUMED = 1, CANCELLED = 2;

    public final PendingContinuation delegate;
    public final ExecutionContext context;
    public final int resumeMode;
    private final AtomicInteger state = new AtomicInteger(ACTIVE);
    private Object value;
    private Throwable cause;
    private WaiterSegment segment;
    private int index;

    public ContinuationCore(PendingContinuation delegate, ExecutionContext context, int resumeMode) {
        this.delegate = delegate;
        this.context = context;
        this.resumeMode = resumeMode;
    }

    public boolean isActive() {
        return state.get() == ACTIVE;
    }

    /**
     * Only claims the resume: the value is stored, but the delegate is not called until
     * completeResume. A null return means the state had already left active.
     */
    public ResumeToken tryResume(Object value, ValueFunction onCancellation) {
        if (!state.compareAndSet(ACTIVE, RESUMED)) {
            return null;
        }
        this.value = value;
        return ResumeToken.RESUMED;
    }

    /**
     * Delivers the value stored by tryResume; the token is not read.
     */
    public void completeResume(Object token) {
        delegate.resumeWith(value);
    }

    public void resumeImpl(Object value, int resumeMode, CancellationHandler onCancellation) {
        if (state.compareAndSet(ACTIVE, RESUMED)) {
            this.value = value;
            delegate.resumeWith(value);
        } else if (state.get() == CANCELLED && onCancellation != null) {
            onCancellation.invoke(cause);
        }
    }

    @Override
    public void resumeWith(Object result) {
        resumeImpl(result, resumeMode, null);
    }

    public void invokeOnCancellation(WaiterSegment segment, int index) {
        this.segment = segment;
        this.index = index;
    }

    public boolean cancel(Throwable cause) {
        if (!state.compareAndSet(ACTIVE, CANCELLED)) {
            return false;
        }
        this.cause = cause;
        // Without an earlier invokeOnCancellation there is no slot to free.
        if (segment != null) {
            segment.onCancellation(index);
        }
        delegate.resumeWith(new Failure(cause != null ? cause : new java.util.concurrent.CancellationException()));
        return true;
    }
}
