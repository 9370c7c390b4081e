/*
 * Thread factory that wraps each task in a SwitchRunnable built with this factory and creates the
 * thread through the JVM's default factory. Each thread is named from the prefix plus a running
 * counter. The priority and thread policy are stored here for that wrapper.
 */
package app.core;

import android.os.StrictMode;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class NamedThreadFactory2 implements ThreadFactory {
    public static final ThreadFactory defaultFactory = Executors.defaultThreadFactory();
    public final String prefix;
    public final int priority;
    public final StrictMode.ThreadPolicy threadPolicy;
    public final AtomicLong threadCounter = new AtomicLong();

    public NamedThreadFactory2(String prefix, int priority, StrictMode.ThreadPolicy threadPolicy) {
        this.prefix = prefix;
        this.priority = priority;
        this.threadPolicy = threadPolicy;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        SwitchRunnable switchRunnable = new SwitchRunnable(20, this, runnable);
        Thread threadNewThread = defaultFactory.newThread(switchRunnable);
        Locale locale = Locale.ROOT;
        // getAndIncrement keeps numbers distinct under concurrent calls and starts them at 0, so
        // prefix "io" gives "io Thread #0", then "io Thread #1".
        threadNewThread.setName(this.prefix + " Thread #" + this.threadCounter.getAndIncrement());
        return threadNewThread;
    }
}
