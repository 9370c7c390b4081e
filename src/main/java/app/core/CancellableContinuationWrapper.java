/*
 * Adapts a ContinuationCore into a waiter for a MutexState lock. When a waiting caller is resumed,
 * the wrapper clears the mutex's owner field through MutexState.OWNER and resumes the inner
 * continuation with Done. Cancellation, context, activity and completion calls pass straight to
 * the wrapped continuation, so only the resume path differs.
 */
package app.core;

public final class CancellableContinuationWrapper implements ResumableContinuation, SegmentWaiter {

    public final MutexState mutex;
    public final ContinuationCore continuation;

    public CancellableContinuationWrapper(MutexState mutex, ContinuationCore continuation) {
        this.mutex = mutex;
        this.continuation = continuation;
    }

    /**
     * The owner is cleared only when the inner tryResume returns a token, so a failed attempt
     * leaves the mutex as it was. The obj argument must be a Done, and the handler argument is
     * replaced by a callback built from the mutex and this wrapper.
     */
    @Override
    public final ResumeToken tryResume(Object obj, CancellationHandler handler) {
        Done unit = (Done) obj;
        MutexState mutex = this.mutex;
        IndexedCallback callback = new IndexedCallback(1, mutex, this);
        ResumeToken token = this.continuation.tryResume(unit, callback);
        if (token != null) {
            MutexState.OWNER.set(mutex, null);
        }
        return token;
    }

    @Override
    public final void invokeOnCancellation(WaiterSegment segment, int i) {
        this.continuation.invokeOnCancellation(segment, i);
    }

    @Override
    public final ExecutionContext getContext() {
        return this.continuation.context;
    }

    @Override
    public final boolean isActive() {
        return this.continuation.isActive();
    }

    @Override
    public final boolean cancel(Throwable th) {
        return this.continuation.cancel(th);
    }

    /**
     * Unlike tryResume, this clears the owner before resuming, ignores obj in favor of
     * Done.INSTANCE and reuses the inner continuation's own resume mode.
     */
    @Override
    public final void resume(Object obj, CancellationHandler handler) {
        Done unit = Done.INSTANCE;
        MutexState mutex = this.mutex;
        MutexState.OWNER.set(mutex, null);
        CallbackAdapter2 callbackAdapter2 = new CallbackAdapter2(2, mutex, this);
        ContinuationCore continuation = this.continuation;
        continuation.resumeImpl(unit, continuation.resumeMode, new HandlerWrapper(callbackAdapter2, 0));
    }

    @Override
    public final void completeResume(Object obj) {
        this.continuation.completeResume(obj);
    }

    @Override
    public final void resumeWith(Object obj) {
        this.continuation.resumeWith(obj);
    }
}
