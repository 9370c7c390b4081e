/*
 * Counts holds in count; releaseOnce never takes it below zero, and releaseFully clears it however
 * many holds there were.
 */
package app.core;

/** A counted wake lock (library leftover). */
public final class WakeLockHolder {
    public final Object lockObject = new Object();
    public String tag;
    public int count;

    public boolean isHeld() {
        return count > 0;
    }

    public void releaseOnce() {
        if (count > 0) {
            count--;
        }
    }

    public void releaseFully() {
        count = 0;
    }
}
