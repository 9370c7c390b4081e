package app.core;

/** Marks a type as part of the collections contracts. */
public @interface CollectionMarker {
}
