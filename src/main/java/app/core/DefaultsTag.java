package app.core;

/** Marks a type that holds defaults. */
public @interface DefaultsTag {
}
