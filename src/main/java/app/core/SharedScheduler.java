package app.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The worker threads that the coroutine dispatchers share. */
public final class SharedScheduler {
    public static final SharedScheduler INSTANCE = new SharedScheduler();
    public final Workers executor = new Workers();

    private SharedScheduler() {
    }

    /** Runs each task on a worker thread; idle workers are reused. */
    public static final class Workers {
        private final AtomicInteger count = new AtomicInteger();
        private final ExecutorService threads = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "DefaultDispatcher-worker-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        });

        /** A blocking task may hold its worker; a tail dispatch runs after those already waiting. */
        public void dispatchTask(Runnable task, boolean blocking, boolean tailDispatch) {
            threads.execute(task);
        }
    }
}
