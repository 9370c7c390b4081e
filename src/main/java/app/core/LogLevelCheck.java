package app.core;

/** Tells whether a log level is on. */
public interface LogLevelCheck {
}
