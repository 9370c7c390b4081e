package app.core;

/** Meta-marker of the annotation types that a library caches by type. */
public @interface CacheMarker {
}
