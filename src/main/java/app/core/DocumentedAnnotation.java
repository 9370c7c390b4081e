package app.core;

/** Marks an annotation type that is shown in the documentation of what it annotates. */
public @interface DocumentedAnnotation {
}
