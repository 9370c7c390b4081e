package app.core;

/** Marks an annotation type that sets a default type qualifier. */
public @interface TypeQualifierDefaultAnnotation {
}
