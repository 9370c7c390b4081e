package app.core;

/** Finds the undispatched coroutine that a resumed continuation runs under. */
public final class ContextUtils {
    private ContextUtils() {
    }

    /**
     * In an undispatched context, walks from the continuation up through the coroutines waiting on
     * it to the first ThreadLocalCoroutine and saves the context and its old thread state there,
     * so that coroutine restores them; null when there is none.
     */
    public static ThreadLocalCoroutine findThreadLocalCoroutine(Resumable continuation, ExecutionContext context, Object state) {
        if (context == null || context.get(UndispatchedMarker.INSTANCE) == null) {
            return null;
        }
        Resumable current = continuation;
        while (current instanceof BaseCoroutine) {
            if (current instanceof ThreadLocalCoroutine) {
                ((ThreadLocalCoroutine) current).saveContext(context, state);
                return (ThreadLocalCoroutine) current;
            }
            current = ((BaseCoroutine) current).delegate;
        }
        return null;
    }
}
