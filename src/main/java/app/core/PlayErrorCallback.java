package app.core;

/** Told when a play request fails. */
public interface PlayErrorCallback {
}
