package app.core;

/** Marks a type as part of a public API. */
public @interface PublicApiMarker {
}
