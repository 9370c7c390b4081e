package app.core;

/** Meta-annotation that tells which kind of marker an annotation type is. */
public @interface MetaKind {
}
