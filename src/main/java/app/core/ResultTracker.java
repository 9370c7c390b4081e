package app.core;

/** Keeps the calls whose results are still pending, to fail them when the connection drops. */
public interface ResultTracker {
}
