package app.core;

/** Marks a type as a tagged type. */
public @interface TypeTag {
}
