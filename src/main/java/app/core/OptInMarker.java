package app.core;

/** Marks an annotation type that callers must opt in to. */
public @interface OptInMarker {
}
