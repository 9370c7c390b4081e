package app.core;

/** The owner of a shared state. */
public interface StateOwner {
}
