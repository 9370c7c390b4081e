package app.core;

/** The crash reporter's per-session settings: how many events a session keeps. */
public final class SessionData {
    public int eventLimit = 64;
}
