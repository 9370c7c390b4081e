package app.core;

/** Watches the activities for a measurement client. */
public class ActivityHost {
    public final ScionState client;

    public ActivityHost(ScionState client) {
        this.client = client;
    }
}
