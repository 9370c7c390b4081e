package app.core;

import android.os.Looper;

/**
 * A part of the measurement upload controller (library leftover, written from ActionRunnable's
 * calls): each counts itself on construction and as initialized once initialize() ran.
 */
public abstract class UploadComponent {
    public final UploadController controller;
    private boolean initialized;

    protected UploadComponent(UploadController controller) {
        this.controller = controller;
        controller.componentsTotal++;
    }

    public void initialize() {
        initialized = true;
        controller.componentsInitialized++;
    }

    public void checkInitialized() {
        if (!initialized) {
            throw new IllegalStateException("Not initialized");
        }
    }

    public void checkOnWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Call expected from worker thread");
        }
    }
}
