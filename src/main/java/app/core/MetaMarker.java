package app.core;

/** Meta-marker of the marker annotation types. */
public @interface MetaMarker {
}
