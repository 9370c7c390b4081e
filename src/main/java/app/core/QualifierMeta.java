package app.core;

/** Marks an annotation type as a type qualifier. */
public @interface QualifierMeta {
}
