/*
 * Counts success, failure and cancel callbacks from a fixed number of tasks and settles one
 * TaskOutcome when the last one arrives. Every counter changes under lock, and checkCompletion
 * runs inside that same lock.
 */
package app.core;

import java.util.concurrent.ExecutionException;

public final class TaskCompletionCounter implements TaskListener {
    public final int totalTasks;
    public final TaskOutcome taskCompletionSource;
    public final Object lock = new Object();
    public int successCount = 0;
    public int failureCount = 0;
    public int cancelCount = 0;
    public Exception exception = null;
    public boolean cancelled = false;

    public TaskCompletionCounter(int totalTasks,
                          TaskOutcome taskCompletionSource) {
        this.totalTasks = totalTasks;
        this.taskCompletionSource = taskCompletionSource;
    }

    @Override
    public final void onSuccess(Object result) {
        synchronized (lock) {
            successCount++;
            checkCompletion();
        }
    }

    @Override
    public final void onFailure(Exception e) {
        synchronized (lock) {
            failureCount++;
            // Only the most recent failure is kept as the cause.
            exception = e;
            checkCompletion();
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (lock) {
            cancelCount++;
            cancelled = true;
            checkCompletion();
        }
    }

    /**
     * Callers must already hold lock. Settles only when the total equals totalTasks exactly, so
     * callbacks past that total settle nothing again, and with totalTasks 0 nothing ever settles.
     */
    public final void checkCompletion() {
        if ((successCount + failureCount + cancelCount) == totalTasks) {
            // Failure wins over cancellation: 3 tasks giving one success, one failure and one
            // cancel yield an ExecutionException reading 1 out of 3 underlying tasks failed.
            if (exception != null) {
                taskCompletionSource.setException(
                        new ExecutionException(
                                failureCount + " out of " + totalTasks + " underlying tasks failed",
                                exception));
            } else if (cancelled) {
                taskCompletionSource.setCanceled();
            } else {
                taskCompletionSource.setResult(null);
            }
        }
    }
}
