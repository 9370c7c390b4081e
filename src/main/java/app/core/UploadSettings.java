package app.core;

/** Stored upload settings (library leftover); firstRunTime is 0 until the first run is recorded. */
public final class UploadSettings extends UploadComponent {
    public final UploadClock firstRunTime = new UploadClock();

    public UploadSettings(UploadController controller) {
        super(controller);
    }
}
