package app.core;

/** Groups annotation types. */
public @interface AnnotationGroup {
}
