package app.core;

/** Marks an annotation type that a checker reads. */
public @interface CheckerTag {
}
