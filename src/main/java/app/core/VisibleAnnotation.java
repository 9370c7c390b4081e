package app.core;

/** Marks an annotation type that reflection can see. */
public @interface VisibleAnnotation {
}
