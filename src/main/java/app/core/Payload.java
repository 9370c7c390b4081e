package app.core;

/**
 * The crash reporter's settings (how many events a session keeps).
 */
public final class Payload {
    public int eventLimit = 64;
}
