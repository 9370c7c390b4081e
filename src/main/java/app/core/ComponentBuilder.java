package app.core;

/** Builds a runtime component. */
public interface ComponentBuilder {
}
