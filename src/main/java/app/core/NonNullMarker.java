package app.core;

/** Marks an annotation type that means non-null. */
public @interface NonNullMarker {
}
