/*
 * Holds the measurement parts as fields built once with the service and hands out the clock, log
 * and context through ServiceRuntime. The static require and ensure helpers pass a part to
 * ServiceRoot.ensureInitialized. isMeasurementEnabled reads the settings flag directly.
 */
package app.core;

import android.content.Context;

/**
 * The measurement service as the screen timer uses it: its parts (engagement store, log, settings,
 * screen router, event dispatcher) and the runtime its delayed tasks run with.
 */
public final class MeasurementService implements ServiceRuntime {
    public final Context context;
    public final TimeSource clock = new TimeSource();
    public final UploadLogger log = new UploadLogger();
    /**
     * Field initializers run in textual order, so log is already set when its verboseLog channel
     * is read here; moving this line above log would read a null field.
     */
    public final LoggerHolder holder = new LoggerHolder(log.verboseLog);
    public final EngagementStore store = new EngagementStore();
    public final MeasurementSettings settings = new MeasurementSettings();
    public final EventRouter router = new EventRouter();
    public final EventDispatcher dispatcher = new EventDispatcher();

    public MeasurementService(Context context) {
        this.context = context;
    }

    /**
     * Only measurementEnabled is checked; collectionEnabled in the same settings plays no part
     * here.
     */
    public boolean isMeasurementEnabled() {
        return settings.measurementEnabled;
    }

    public static void requireInitialized(EngagementStore store) {
        ServiceRoot.ensureInitialized(store);
    }

    public static void ensureReady(LoggerHolder holder) {
        ServiceRoot.ensureInitialized(holder);
    }

    public static void requireComponent(ScionComponent component) {
        ServiceRoot.ensureInitialized(component);
    }

    @Override
    public TimeSource getClock() {
        return clock;
    }

    @Override
    public UploadLogger getLogger() {
        return log;
    }

    @Override
    public Context getContext() {
        return context;
    }
}
