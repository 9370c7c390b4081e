package app.core;

/** A continuation that knows the context it resumes in. */
public interface Resumable extends PendingContinuation {
    ExecutionContext getContext();
}
