package app.core;

/** Marks a qualifier annotation type that is written on type uses. */
public @interface TypeUseMeta {
}
