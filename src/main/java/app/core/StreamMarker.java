package app.core;

/** Marks a stream type. */
public @interface StreamMarker {
}
