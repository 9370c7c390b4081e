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

    /**
     * At or above maxPoolSize no extra limit applies, so this dispatcher is reused and only
     * wrapped to carry a name. Smaller values get the base limited view.
     */
    @Override
    public final TaskDispatcher limitedParallelism(int i, String str) {
        LimitChecks.checkParallelism(i);
        return i >= SchedulerConfig.maxPoolSize ? str != null ? new NamedDispatcher(this, str) : this : super.limitedParallelism(i, str);
    }

    @Override
    public final String toString() {
        return "Dispatchers.IO";
    }
}
