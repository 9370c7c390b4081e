package app.core;

/** Marks an annotation type as a qualifier marker. */
public @interface QualifierMarkerAnnotation {
}
