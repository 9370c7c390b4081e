package app.core;

/** Meta-annotation of the repeatable method marker annotation types. */
public @interface MethodAnnotationMeta {
}
