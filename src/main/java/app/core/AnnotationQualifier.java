package app.core;

/** Marks an annotation type that qualifies another. */
public @interface AnnotationQualifier {
}
