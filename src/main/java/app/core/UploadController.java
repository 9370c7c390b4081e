/*
 * Holds the upload controller's parts as public fields assigned from outside, and builds its own
 * scheduler, session, logger and clock. Each UploadComponent made against it raises
 * componentsTotal in its constructor and componentsInitialized in initialize(), so UploadComponent
 * writes both counters and this class does not. scheduleNext acts only once the initialized flag
 * is set and an uploadScheduler has been assigned.
 */
package app.core;

import java.util.concurrent.atomic.AtomicBoolean;

/** The measurement upload controller (library leftover) as ActionRunnable kinds 0 and 17 use it. */
public final class UploadController {
    public DelayedAction delayedAction;
    public UploadDatabase database;
    public TaskRunner taskRunner;
    public UploadSettings settings;
    public UploadWorker worker;
    public UploadScheduler uploadScheduler;
    public UploadTracker tracker;
    public UploadReporter reporter;
    public int componentsInitialized;
    public int componentsTotal;
    public final AtomicBoolean initialized = new AtomicBoolean();
    /**
     * Built during construction, so a new controller already has componentsTotal 1 and
     * componentsInitialized 0 until this scheduler's initialize() runs.
     */
    private final UploadScheduler workerScheduler = new UploadScheduler(this, 0);
    private final UploadSession session = new UploadSession();
    private final UploadLogger logger = new UploadLogger();
    private final TimeSource clock = new TimeSource();

    /**
     * Throws only for a null component; one that was created but never initialized passes, and
     * checkInitialized on the component is what catches that.
     */
    public static void requireInitialized(UploadComponent component) {
        if (component == null) {
            throw new IllegalStateException("Upload component not created");
        }
    }

    public UploadScheduler scheduler() {
        return workerScheduler;
    }

    public UploadSession session() {
        return session;
    }

    public UploadLogger logger() {
        return logger;
    }

    public Object clock() {
        return clock;
    }

    /** Plans the next upload: runs the scheduler's upload step when the controller is ready. */
    public void scheduleNext() {
        // With the flag unset or no uploadScheduler assigned this does nothing; otherwise it
        // throws IllegalStateException if that scheduler's initialize() has not run yet.
        if (initialized.get() && uploadScheduler != null) {
            uploadScheduler.checkInitialized();
        }
    }
}
