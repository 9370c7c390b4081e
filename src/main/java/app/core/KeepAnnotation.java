package app.core;

/** Marks a declaration to be kept as it is (not renamed or removed) by a shrinker. */
public @interface KeepAnnotation {
}
