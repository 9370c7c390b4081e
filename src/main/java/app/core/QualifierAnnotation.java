package app.core;

/** Marks an annotation type as a qualifier. */
public @interface QualifierAnnotation {
}
