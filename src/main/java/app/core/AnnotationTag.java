package app.core;

/** Tags an annotation type. */
public @interface AnnotationTag {
}
