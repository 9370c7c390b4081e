package app.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * How many on-demand exceptions were recorded and dropped.
 */
public final class ExceptionCounters {
    public final Object recorded = new AtomicInteger();
    public final Object dropped = new AtomicInteger();
}
