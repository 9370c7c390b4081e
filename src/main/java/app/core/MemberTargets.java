package app.core;

/** Marks an annotation type that applies to fields, methods and parameters. */
public @interface MemberTargets {
}
