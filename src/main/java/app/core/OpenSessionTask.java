package app.core;

/**
 * Opens a native crash session (its id, start time and data) in the native crash component once
 * that is available; this build bundles none, so the session stays unopened.
 */
public final class OpenSessionTask implements Runnable {
    public final String sessionId;
    public final long startedAt;
    public final SessionCallback callback;

    public OpenSessionTask(String sessionId, long startedAt, SessionCallback callback) {
        this.sessionId = sessionId;
        this.startedAt = startedAt;
        this.callback = callback;
    }

    @Override
    public void run() {
    }
}
