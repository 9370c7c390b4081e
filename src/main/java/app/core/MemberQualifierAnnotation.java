package app.core;

/** Marks an annotation type as a qualifier of fields, methods and parameters. */
public @interface MemberQualifierAnnotation {
}
