package app.core;

/** Marks an annotation type as a nickname of a type qualifier. */
public @interface TypeQualifierNickname {
}
