package app.core;

/** The data a native crash session is opened with. */
public interface SessionCallback {
}
