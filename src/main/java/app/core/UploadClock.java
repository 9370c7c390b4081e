package app.core;

/** A stored time in ms (library leftover); 0 means not set. */
public final class UploadClock {
    private long value;

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }

    /** set under the name the engagement store's callers use. */
    public void setValue(long value) {
        set(value);
    }
}
