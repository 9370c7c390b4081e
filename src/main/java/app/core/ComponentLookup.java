package app.core;

/** The components that a ComponentFactory may look up; nothing here calls a member of it. */
public interface ComponentLookup {
}
