package app.core;

/** Tells the kind of a qualifier annotation type. */
public @interface QualifierKind {
}
