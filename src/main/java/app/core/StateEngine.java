package app.core;

/** The engine that a shared state belongs to. */
public interface StateEngine {
}
