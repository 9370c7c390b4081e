package app.core;

/** Marks a qualifier annotation type that sets defaults. */
public @interface QualifierDefaults {
}
