package app.core;

/** Marks an annotation type as a type qualifier of the type-use kind. */
public @interface TypeQualifierMeta {
}
