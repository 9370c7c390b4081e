package app.core;

/** Marks the state objects of a continuation (such as {@link ActiveState}). */
public interface StateMarker {
}
