package app.core;

import android.os.Looper;

/** The part that hosts the screen timer; owner is the measurement service it belongs to. */
public final class ScreenHost {
    public final Object owner;

    public ScreenHost(MeasurementService owner) {
        this.owner = owner;
    }

    public void assertInitialized() {
        if (owner == null) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from the main thread");
        }
    }
}
