/*
 * Wraps another dispatcher under a label: both dispatch paths forward their context and block
 * unchanged to the wrapped dispatcher, so the label affects only what toString reports.
 */
package app.core;

/** A dispatcher under a name: it runs its blocks on another. */
public final class NamedDispatcher extends TaskDispatcher {
    public final TaskDispatcher dispatcher;
    public final String name;

    public NamedDispatcher(TaskDispatcher dispatcher, String name) {
        this.dispatcher = dispatcher;
        this.name = name;
    }

    @Override
    public void dispatch(ExecutionContext context, Runnable block) {
        dispatcher.dispatch(context, block);
    }

    @Override
    public void dispatchYield(ExecutionContext context, Runnable block) {
        dispatcher.dispatchYield(context, block);
    }

    @Override
    public String toString() {
        return name;
    }
}
