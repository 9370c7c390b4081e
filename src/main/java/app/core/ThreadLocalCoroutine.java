/*
 * Coroutine that saves, per thread, a context and thread-context state to restore when it
 * completes. The constructor adds the undispatched marker to the context when it is missing. When
 * the delegate has no TaskDispatcher interceptor, it also captures the current thread-context
 * state right away. deliverResult first restores any saved state, then resumes the delegate inside
 * the delegate's own thread context. Afterwards it restores that context unless a coroutine found
 * for it returns false from tryRemoveThreadLocal.
 */
package app.core;

public final class ThreadLocalCoroutine extends BaseCoroutine {
    private volatile boolean threadLocalIsSet;
    public final ThreadLocal threadLocal;

    public ThreadLocalCoroutine(Resumable d, ExecutionContext x) {
        super(d, x.get(UndispatchedMarker.INSTANCE) == null ? x.plus(UndispatchedMarker.INSTANCE) : x);
        this.threadLocal = new ThreadLocal();
        if (!(d.getContext().get(InterceptorKey.INSTANCE) instanceof TaskDispatcher)) {
            Object state = ThreadContextUtils.updateThreadContext(x, null);
            ThreadContextUtils.restoreThreadContext(x, state);
            saveContext(x, state);
        }
    }

    public final boolean tryRemoveThreadLocal() {
        // Returns false only when a save happened but this thread now holds no saved value. The
        // thread-local is cleared in every case.
        boolean cleared = this.threadLocalIsSet && this.threadLocal.get() == null;
        this.threadLocal.remove();
        return !cleared;
    }

    public final void saveContext(ExecutionContext x, Object obj) {
        this.threadLocalIsSet = true;
        this.threadLocal.set(new ValuePair(x, obj));
    }

    @Override
    public final void deliverResult(Object obj) {
        if (this.threadLocalIsSet) {
            ValuePair savedPair = (ValuePair) this.threadLocal.get();
            if (savedPair != null) {
                ThreadContextUtils.restoreThreadContext((ExecutionContext) savedPair.first, savedPair.second);
            }
            this.threadLocal.remove();
        }
        Object result = CommonUtils.unwrapValue(obj);
        Resumable delegate = this.delegate;
        ExecutionContext context = delegate.getContext();
        ThreadLocalCoroutine undispatched = null;
        Object state = ThreadContextUtils.updateThreadContext(context, null);
        if (state != ThreadContextUtils.EMPTY_STATE) {
            undispatched = ContextUtils.findThreadLocalCoroutine(delegate, context, state);
        }
        try {
            this.delegate.resumeWith(result);
        } finally {
            if (undispatched == null || undispatched.tryRemoveThreadLocal()) {
                ThreadContextUtils.restoreThreadContext(context, state);
            }
        }
    }
}
