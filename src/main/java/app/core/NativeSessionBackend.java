package app.core;

/** The native crash component: the crash files of each native session. */
public interface NativeSessionBackend {
    CrashFileProvider findSession(String sessionId);

    boolean isInitialized();

    boolean hasSession(String sessionId);

    void openSession(String sessionId, long startedAt, SessionCallback callback);
}
