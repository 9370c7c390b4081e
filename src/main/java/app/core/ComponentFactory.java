package app.core;

/** Makes a component's instance from the components that it depends on. */
public interface ComponentFactory {
    Object parseEvent(ComponentLookup lookup);
}
