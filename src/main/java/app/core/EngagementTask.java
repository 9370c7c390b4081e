package app.core;

import android.os.SystemClock;

/** The screen timer's delayed task: when it is due, engagement is recorded again. */
public final class EngagementTask extends DelayedTask {
    public final ScreenEngagementTracker tracker;

    public EngagementTask(ScreenEngagementTracker tracker, MeasurementService service) {
        super(service);
        this.tracker = tracker;
    }

    @Override
    public void run() {
        tracker.logUserEngagement(SystemClock.elapsedRealtime(), false, false);
    }
}
