package app.core;

/**
 * Where a recording reports: its state changes and its failure.
 */
public class RecordingCallbacks {
    public interface StateListener {
        void onStateChanged(RecordState state);
    }

    public final StateListener stateListener;

    public RecordingCallbacks(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void onError(Exception error) {
        stateListener.onStateChanged(RecordState.STOP);
    }
}
