package app.core;

/** Marks an annotation type that states whether a type use may be null. */
public @interface NullabilityAnnotation {
}
