package app.core;

/** Tags an annotation type as a marker. */
public @interface MarkerTag {
}
