package app.core;

/** A suspended coroutine that waits to be resumed with a result. */
public interface PendingContinuation {
    void resumeWith(Object result);
}
