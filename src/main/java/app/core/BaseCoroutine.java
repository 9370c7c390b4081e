package app.core;

/** A coroutine that runs in a scope of its own and hands its result on to the waiting delegate. */
public abstract class BaseCoroutine extends CoroutineBase implements Resumable {
    public final Resumable delegate;

    protected BaseCoroutine(Resumable delegate, ExecutionContext context) {
        super(context, true);
        this.delegate = delegate;
    }

    @Override
    public ExecutionContext getContext() {
        return context;
    }

    @Override
    public void afterCompletion(Object result) {
        deliverResult(result);
    }

    /** Resumes the delegate with the result. */
    public void deliverResult(Object result) {
        delegate.resumeWith(CommonUtils.unwrapValue(result));
    }
}
