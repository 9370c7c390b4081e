package app.core;

/** The upload tracker part of the measurement controller (library leftover). */
public final class UploadTracker extends UploadComponent {
    public UploadTracker(UploadController controller) {
        super(controller);
    }
}
