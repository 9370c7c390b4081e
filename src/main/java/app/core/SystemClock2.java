/*
 * Clock whose current time is read from System.currentTimeMillis, in milliseconds.
 */
package app.core;

public final class SystemClock2 implements Clock {
    @Override
    public long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }
}
