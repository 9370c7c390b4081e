package app.core;

import java.util.Timer;

/** Engagement time of the session (library leftover). */
public final class EngagementTracker {
    public final Timer timer = new Timer(true);
    public long engagedMillis;

    public void recordEngagement(long elapsedTime, boolean force, boolean skip) {
        engagedMillis += elapsedTime;
    }
}
