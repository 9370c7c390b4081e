package app.core;

/** Marks a type as a map contract. */
public @interface MapTypeMarker {
}
