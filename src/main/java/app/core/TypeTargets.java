package app.core;

/** Marks an annotation type that applies to types. */
public @interface TypeTargets {
}
