package app.core;

/** Marks a type whose values are elements of a collection. */
public @interface ElementMarker {
}
