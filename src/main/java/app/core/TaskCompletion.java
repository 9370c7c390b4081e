/*
 * Holds a one-shot outcome: the first of setResult, setException or trySetException wins, and
 * later calls throw or return false.
 */
package app.core;

/** Completes a task once, with a result or an exception (library leftover). */
public final class TaskCompletion {
    /**
     * It is set only inside synchronized methods, so these methods store at most one result or
     * exception.
     */
    private boolean complete;
    public Object result;
    public Exception exception;

    public synchronized void setResult(Object result) {
        if (!tryComplete()) {
            throw new IllegalStateException("Task is already complete");
        }
        this.result = result;
    }

    public synchronized void setException(Exception exception) {
        if (!trySetException(exception)) {
            throw new IllegalStateException("Task is already complete");
        }
    }

    public synchronized boolean trySetException(Exception exception) {
        if (!tryComplete()) {
            return false;
        }
        this.exception = exception;
        return true;
    }

    /**
     * The check and the set are not atomic on their own; they rely on every caller holding the
     * instance lock.
     */
    private boolean tryComplete() {
        if (complete) {
            return false;
        }
        complete = true;
        return true;
    }
}
