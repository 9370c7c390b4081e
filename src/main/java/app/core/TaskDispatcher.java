package app.core;

import java.util.ArrayDeque;

/** Runs the blocks of coroutines, each in the given context, on its threads. */
public abstract class TaskDispatcher implements ExecutionContext.Element {
    public abstract void dispatch(ExecutionContext context, Runnable block);

    /** A dispatcher is the context part stored under the interceptor key. */
    @Override
    public final Object getKey() {
        return InterceptorKey.INSTANCE;
    }

    /** Like dispatch, for a block that yields its thread: it runs after those already waiting. */
    public void dispatchYield(ExecutionContext context, Runnable block) {
        dispatch(context, block);
    }

    public final void dispatch(Runnable block) {
        dispatch(null, block);
    }

    /**
     * A view of this dispatcher that runs at most {@code parallelism} blocks at once (the others
     * wait in turn), named {@code name} when that is given.
     */
    public TaskDispatcher limitedParallelism(int parallelism, String name) {
        if (parallelism < 1) {
            throw new IllegalArgumentException("Expected positive parallelism level, but got " + parallelism);
        }
        TaskDispatcher limited = new Limited(this, parallelism);
        return name != null ? new NamedDispatcher(limited, name) : limited;
    }

    private static final class Limited extends TaskDispatcher {
        private final TaskDispatcher base;
        private final int parallelism;
        private final ArrayDeque<Runnable> waiting = new ArrayDeque<>();
        private int running;

        Limited(TaskDispatcher base, int parallelism) {
            this.base = base;
            this.parallelism = parallelism;
        }

        @Override
        public void dispatch(ExecutionContext context, Runnable block) {
            synchronized (waiting) {
                waiting.add(block);
                if (running >= parallelism) {
                    return;
                }
                running++;
            }
            base.dispatch(context, () -> {
                while (true) {
                    Runnable next;
                    synchronized (waiting) {
                        next = waiting.poll();
                        if (next == null) {
                            running--;
                            return;
                        }
                    }
                    next.run();
                }
            });
        }
    }
}
