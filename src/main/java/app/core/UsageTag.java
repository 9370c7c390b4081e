package app.core;

/** Tells where an annotation type may be used. */
public @interface UsageTag {
}
