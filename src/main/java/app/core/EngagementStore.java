package app.core;

/** The measurement service's stored values: the wall-clock time of the last user engagement. */
public final class EngagementStore extends ScionComponent {
    public final UploadClock lastEngagementTime = new UploadClock();
}
