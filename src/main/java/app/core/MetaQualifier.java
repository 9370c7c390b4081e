package app.core;

/** Meta-annotation of the qualifier annotation types. */
public @interface MetaQualifier {
}
