package app.core;

/** The files of a crash session. */
public interface SessionFiles {
}
