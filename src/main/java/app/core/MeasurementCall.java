package app.core;

/**
 * A measurement call run on the client's worker: {@link #execute()} makes the call (by default it
 * hands the event on through {@link #dispatchEvent()}); a call that fails ends in {@link #fail()}.
 */
public abstract class MeasurementCall implements Runnable {
    public final long timestamp = System.currentTimeMillis();
    public final ScionState client;
    public final boolean reportFailure;

    protected MeasurementCall(ScionState client, boolean reportFailure) {
        this.client = client;
        this.reportFailure = reportFailure;
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            if (reportFailure) {
                android.util.Log.w("FA", "Measurement call failed", e);
            }
            fail();
        }
    }

    public void execute() {
        dispatchEvent();
    }

    public void dispatchEvent() {
    }

    public void fail() {
    }
}
