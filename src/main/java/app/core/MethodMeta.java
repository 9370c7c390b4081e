package app.core;

/** Meta-annotation of the method marker annotation types. */
public @interface MethodMeta {
}
