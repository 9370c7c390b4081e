package app.core;

/** The app went to the background (library leftover): when, and the engagement time so far. */
public final class BackgroundEvent {
    public ActivityLifecycle lifecycle;
    public long elapsedTime;
    public Long backgroundedAt;

    public static final class ActivityLifecycle {
        public Object session;
    }
}
