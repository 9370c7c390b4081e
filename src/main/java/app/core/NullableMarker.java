package app.core;

/** Marks an annotation type that means nullable. */
public @interface NullableMarker {
}
