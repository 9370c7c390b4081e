package app.core;

/** The upload scheduler part of the measurement controller (library leftover); kind tells the two apart. */
public final class UploadScheduler extends UploadComponent {
    public final int kind;

    public UploadScheduler(UploadController controller, int kind) {
        super(controller);
        this.kind = kind;
    }
}
