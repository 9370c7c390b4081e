package app.core;

/** Tags an annotation type that applies to fields. */
public @interface FieldTag {
}
