/*
 * Tracks one recording's lifecycle: isActive combines the stop flag with the recording flag, and
 * release tears down the reader and encoder and then reports STOP.
 */
package app.core;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One recording (run by TaskRunner 23 on its own thread): source, settings, reader, encoder,
 * and its recording / paused state; pauseLock holds the loop while paused.
 */
public class RecorderSession {
    public final Object callbacks;
    public final Object config;
    private final Object source;
    public Object recorder;
    public Object encoder;
    public final Object recording = new AtomicBoolean(false);
    public final Object paused = new AtomicBoolean(false);
    public final Object pauseLock = new Semaphore(0);
    public volatile boolean stopped;

    public RecorderSession(Object source, AudioParams config, RecordingCallbacks callbacks) {
        this.source = source;
        this.config = config;
        this.callbacks = callbacks;
    }

    public Object getSource() {
        return source;
    }

    public boolean isActive() {
        // Both must hold, so a session marked stopped reads as inactive even while recording is
        // still true.
        return !stopped && ((AtomicBoolean) recording).get();
    }

    public void release() {
        ((AtomicBoolean) recording).set(false);
        if (recorder != null) {
            ((AudioRecorder) recorder).audioRecord.stop();
            ((AudioRecorder) recorder).audioRecord.release();
            // The field is nulled after release, so a second release() skips the already released
            // AudioRecord; STOP is still reported on every call.
            recorder = null;
        }
        if (encoder != null) {
            ((AudioEncoder) encoder).stop();
            encoder = null;
        }
        ((RecordingCallbacks) callbacks).stateListener.onStateChanged(RecordState.STOP);
    }
}
