package app.core;

/** Logs messages at a level. */
public interface MessageLogger {
}
