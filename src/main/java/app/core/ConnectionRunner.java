package app.core;

/** Runs the calls of one API client over its connection to the service. */
public interface ConnectionRunner {
}
