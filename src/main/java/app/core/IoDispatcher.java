/*
 * Sends tasks to the shared scheduler's executor with the first flag set. dispatchYield also sets
 * the second flag, which plain dispatch leaves false.
 */
package app.core;

public final class IoDispatcher extends TaskDispatcher {
    public static final IoDispatcher INSTANCE = new IoDispatcher();

    @Override
    public final void dispatch(ExecutionContext context, Runnable runnable) {
        SharedScheduler.INSTANCE.executor.dispatchTask(runnable, true, false);
    }

    @Override
    public final void dispatchYield(ExecutionContext context, Runnable runnable) {
        SharedScheduler.INSTANCE.executor.dispatchTask(runnable, true, true);
    }

    @Override
    public final TaskDispatcher limitedParallelism(int parallelism, String name) {
        LimitChecks.checkParallelism(parallelism);
        // A limit at or above the pool maximum returns this dispatcher, or a named wrapper when a
        // name is given. Smaller limits use the base class's limited view. Example: with a maximum
        // of 64, limitedParallelism(64, null) returns this.
        return parallelism >= SchedulerConfig.maxPoolSize ? name != null ? new NamedDispatcher(this, name) : this : super.limitedParallelism(parallelism, name);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
