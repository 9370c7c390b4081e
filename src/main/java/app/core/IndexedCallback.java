package app.core;

/** Kind 1: a claimed resume of a mutex waiter was cancelled, so the mutex is unlocked again. */
public final class IndexedCallback implements ValueFunction {
    public final int kind;
    public final Object target;
    public final Object argument;

    public IndexedCallback(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public Object invoke(Object cause) {
        MutexState mutex = (MutexState) target;
        MutexState.OWNER.set(mutex, null);
        mutex.complete(null);
        return Done.INSTANCE;
    }
}
