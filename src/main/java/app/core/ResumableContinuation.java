package app.core;

/** A continuation that can be resumed once, with a claimed token or a handler, or cancelled. */
public interface ResumableContinuation extends Resumable {
    ResumeToken tryResume(Object value, CancellationHandler handler);

    void completeResume(Object token);

    void resume(Object value, CancellationHandler handler);

    boolean isActive();

    boolean cancel(Throwable cause);
}
