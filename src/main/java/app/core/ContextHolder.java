package app.core;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The application context, kept once per process, and the worker that runs the start-up tasks.
 */
public final class ContextHolder {
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static volatile Context appContext;
    public static final Executor executor = Executors.newSingleThreadExecutor();

    private ContextHolder() {}
}
