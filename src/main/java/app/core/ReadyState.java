package app.core;

/** The state that an item reports beside its priority and readiness. */
public interface ReadyState {
}
