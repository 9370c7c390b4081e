package app.core;

/** Marks an annotation type that is kept in the class files. */
public @interface RetainedAnnotation {
}
