package app.core;

/** Marks an annotation type as the default qualifier. */
public @interface DefaultAnnotation {
}
