/*
 * Pairs a Runnable with the Executor meant to run it, and links pairs into a chain through next.
 */
package app.core;

import java.util.concurrent.Executor;

public final class ExecutionListener {
    /**
     * Shared sentinel whose runnable and executor are both null.
     */
    public static final ExecutionListener EMPTY = new ExecutionListener();
    public final Executor executor;
    public ExecutionListener next;
    public final Runnable runnable;

    public ExecutionListener(Runnable runnable, Executor executor) {
        this.runnable = runnable;
        this.executor = executor;
    }

    public ExecutionListener() {
        this.runnable = null;
        this.executor = null;
    }
}
