package app.core;

/** What a job runs when it is cancelled (or completes, unless it asks for cancelling only). */
public abstract class CancelHandler {
    /** True when it runs as soon as the job starts cancelling. */
    public abstract boolean isOnCancelling();

    public abstract void onCancel(Throwable cause);
}
