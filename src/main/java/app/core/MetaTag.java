package app.core;

/** Meta-annotation that tags an annotation type as a marker. */
public @interface MetaTag {
}
