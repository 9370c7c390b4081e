package app.core;

/** Marks a qualifier annotation type as part of a hierarchy. */
public @interface QualifierHierarchy {
}
