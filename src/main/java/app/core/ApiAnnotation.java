/*
 * Annotation type with no members, itself marked with StabilityMarker.
 */
package app.core;

@StabilityMarker
public @interface ApiAnnotation {
}
