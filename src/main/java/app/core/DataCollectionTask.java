/*
 * A queued measurement call that, when run, passes a fixed enabled flag to the listener of its
 * ScionState.
 */
package app.core;

import java.util.Objects;

public final class DataCollectionTask extends MeasurementCall {
    public final boolean enabled;
    public final ScionState settings;

    public DataCollectionTask(ScionState scionState, boolean enabled) {
        super(scionState, true);
        this.enabled = enabled;
        Objects.requireNonNull(scionState);
        this.settings = scionState;
    }

    @Override // app.core.MeasurementCall
    public final void execute() {
        ScionListener scionListener = this.settings.listener;
        // The listener is read when the call runs, not at construction, so it must be set by then.
        CommonUtils.checkNotNull(scionListener);
        scionListener.setDataCollectionEnabled(this.enabled);
    }
}
