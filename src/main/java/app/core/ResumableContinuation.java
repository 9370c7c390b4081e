package app.core;

/** A continuation that can be resumed once, with a claimed token or a handler, or cancelled. */
public interface ResumableContinuation extends PendingContinuation {
    ResumeToken tryResume(Object value, CancellationHandler handler);

    void completeResume(Object token);

    void resume(Object value, CancellationHandler handler);

    ExecutionContext getContext();

    boolean isActive();

    boolean cancel(Throwable cause);
}
