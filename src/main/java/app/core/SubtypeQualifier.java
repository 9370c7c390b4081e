package app.core;

/** Marks a qualifier annotation type as a subtype qualifier. */
public @interface SubtypeQualifier {
}
