package app.core;

/** Reports back to the measurement upload controller (library leftover). */
public final class UploadReporter {
    public final UploadController controller;

    public UploadReporter(UploadController controller) {
        this.controller = controller;
    }
}
