package app.core;

/** The upload worker part of the measurement controller (library leftover). */
public final class UploadWorker extends UploadComponent {
    public UploadWorker(UploadController controller) {
        super(controller);
    }
}
