package app.core;

/**
 * The crash reporter's settings provider; it holds one set of settings (how many events a session
 * keeps).
 */
public final class Payload {
    public final SessionData sessionData = new SessionData();

    /** The settings in force. */
    public Payload getSettings() {
        return this;
    }
}
