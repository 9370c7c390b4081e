package app.core;

/** The measurement trigger registration part (library leftover); owner is its TriggerStore. */
public final class ViewStore extends UploadComponent {
    public Object owner;
    public DelayedTask pendingTask;

    public ViewStore(UploadController controller) {
        super(controller);
    }
}
