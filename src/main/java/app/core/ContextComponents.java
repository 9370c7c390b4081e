package app.core;

import android.content.Context;

/**
 * The application context with the two clocks that the transport components are made with.
 */
public final class ContextComponents {
    public final Context context;
    public final ModeOption wallClock;
    public final ModeOption uptimeClock;

    public ContextComponents(Context context, ModeOption wallClock, ModeOption uptimeClock) {
        this.context = context;
        this.wallClock = wallClock;
        this.uptimeClock = uptimeClock;
    }
}
