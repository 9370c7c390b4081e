package app.core;

/** A context part that sets state on the thread a coroutine runs on, and puts the old state back. */
public interface ThreadContextElement extends ExecutionContext.Element {
    /** Sets this part's state on the current thread; returns the state it replaced. */
    Object updateThreadContext(ExecutionContext context);

    void restoreThreadContext(ExecutionContext context, Object oldState);
}
