package app.core;

/**
 * The crash reporter's session: its id, the crash state and where events are written.
 */
public final class CrashController {
    public final CrashHandler exceptionHandler = new CrashHandler();
    public final ReportCoordinator reportCoordinator = new ReportCoordinator();
    private final String sessionId = java.util.UUID.randomUUID().toString().replace("-", "");

    public String getCurrentSessionId() {
        return sessionId;
    }
}
