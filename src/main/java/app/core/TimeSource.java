package app.core;

/** The measurement clock (library leftover): the wall clock. */
public final class TimeSource {
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
