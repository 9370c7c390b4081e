package app.core;

/** Tells the category of an annotation type. */
public @interface AnnotationCategory {
}
