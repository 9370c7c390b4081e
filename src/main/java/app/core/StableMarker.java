package app.core;

/** Marks an annotation type whose meaning does not change between versions. */
public @interface StableMarker {
}
