package app.core;

/** The shared instance's state. */
public final class DefaultState {
}
