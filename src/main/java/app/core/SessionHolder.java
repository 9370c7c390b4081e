package app.core;

/** The measurement session (library leftover); owner is its TriggerStore. */
public final class SessionHolder extends UploadComponent {
    public Object owner;
    public boolean inBackground;
    public EngagementTracker engagementTracker = new EngagementTracker();

    public SessionHolder(UploadController controller) {
        super(controller);
    }
}
