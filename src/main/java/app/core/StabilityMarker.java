package app.core;

/** Marks an annotation type that tells how stable an API is. */
public @interface StabilityMarker {
}
