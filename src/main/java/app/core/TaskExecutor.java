package app.core;

import java.util.concurrent.Executor;

/** Runs tasks on the given executor; kind tells the executors apart. */
public final class TaskExecutor implements Executor {
    public final Executor executor;
    public final int kind;

    public TaskExecutor(Executor executor, int kind) {
        this.executor = executor;
        this.kind = kind;
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
