package app.core;

/** Tells the scope of a qualifier annotation type. */
public @interface QualifierScope {
}
