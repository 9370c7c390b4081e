package app.core;

/** Makes the runtime from its executor, backends, scheduler, event store and guard. */
public final class CompositeFactory {
    public final Object executor;
    public final Object backends;
    public final Object scheduler;
    public final Object store;
    public final Object guard;

    public CompositeFactory(Object executor, Object backends, Object scheduler, Object store, Object guard) {
        this.executor = executor;
        this.backends = backends;
        this.scheduler = scheduler;
        this.store = store;
        this.guard = guard;
    }
}
