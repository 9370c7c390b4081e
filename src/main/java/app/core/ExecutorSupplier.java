package app.core;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** The downloader's threads: one for housekeeping, three for the downloads themselves. */
public final class ExecutorSupplier {
    public final Executor backgroundExecutor = Executors.newSingleThreadExecutor();
    public final Executor downloadExecutor = Executors.newFixedThreadPool(3);
}
