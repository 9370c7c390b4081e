package app.core;

/** A coroutine in its context: resumed with its result, it completes and calls {@link #afterCompletion}. */
public abstract class CoroutineBase implements PendingContinuation {
    public final ExecutionContext context;
    /** Whether it joins the job of its context as a child. */
    public final boolean initParentJob;
    public Object result;

    protected CoroutineBase(ExecutionContext context, boolean initParentJob) {
        this.context = context;
        this.initParentJob = initParentJob;
    }

    @Override
    public void resumeWith(Object result) {
        this.result = result;
        afterCompletion(result);
    }

    /** Runs once the coroutine has completed with its result. */
    public void afterCompletion(Object result) {
    }
}
